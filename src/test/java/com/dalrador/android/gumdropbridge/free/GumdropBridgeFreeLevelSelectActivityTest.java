/*
 * Clicks one item of the free level-select gallery eight times and checks which activities each
 * click starts. Each click must start the game activity for level 1, and every fourth click must
 * also start the house ad activity.
 */
package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;

import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeFreeLevelSelectActivityTest
{
	@Test
	public void everyFourthLevelLaunchOpensTheHouseAd()
	{
		GumdropBridgeFreeLevelSelectActivity activity = Robolectric.setupActivity(GumdropBridgeFreeLevelSelectActivity.class);
		// Level 1 is unlocked before any click so that clicking gallery position 1 starts a game
		// carrying LevelId 1.
		GumdropBridgePersistence.unlockLevel(activity, 1);
		Gallery gallery = (Gallery)activity.findViewById(R.id.levelSelectGallery);
		ShadowActivity shadow = shadowOf(activity);

		for (int launch = 1; launch <= 8; launch++)
		{
			gallery.performItemClick(null, 1, 1);
			// Robolectric hands the started activities back newest first.
			Intent started = shadow.getNextStartedActivity();
			// Of launches 1 to 8, only 4 and 8 take this branch.
			if (launch % 4 == 0)
			{
				assertEquals(GumdropBridgeFreeHouseAdActivity.class.getName(), started.getComponent().getClassName());
				started = shadow.getNextStartedActivity();
			}
			assertEquals(GumdropBridgeFreeGameActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(1, started.getIntExtra("LevelId", -1));
			// Checks that nothing else was started, so each pass begins with an empty queue.
			assertNull(shadow.getNextStartedActivity());
		}
	}
}
