/*
 * Robolectric test that the house ad screen's Upgrade button opens the full version's market page
 * without closing the screen, and that Cancel finishes the screen.
 */
package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrador.android.gumdropbridge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeFreeHouseAdActivityTest
{
	@Test
	public void upgradeOpensTheFullVersionsMarketPageAndCancelCloses()
	{
		GumdropBridgeFreeHouseAdActivity activity = Robolectric.setupActivity(GumdropBridgeFreeHouseAdActivity.class);

		activity.findViewById(R.id.houseAdActivityUpgradeButton).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrador.android.gumdropbridge.full", market.getDataString());
		// Upgrade keeps the activity open; only Cancel finishes it.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.houseAdActivityCancelButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
