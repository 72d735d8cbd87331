/*
 * Starts the free replay activity on an empty level 3 bridge and presses play three times. It then
 * runs the pending posted work and checks the failed-banner layout: the ad frame visible, the
 * network holder gone and the house banner shown. The shared upgrade check then runs from that
 * banner.
 */
package com.dalrador.android.gumdropbridge.free;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.drain;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalrador.android.gumdropbridge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeFreeReplayActivityTest
{
	/**
	 * A replay with no gumdrops, surface or support, and an undoIndex of -1 with nothing to undo.
	 */
	private static final String EMPTY_BRIDGE = "{\"startingState\":{\"gumdrops\":[],\"surface\":[],\"support\":[]},\"undoArray\":[],\"undoIndex\":-1}";

	@Test
	public void houseBannerStandsInForTheFailedAdAndOffersTheUpgrade() throws InterruptedException
	{
		Intent intent = new Intent().putExtra("LevelId", 3).putExtra("ReplayData", EMPTY_BRIDGE)
			.putExtra("ReplayLevelName", "Level 3").putExtra("ReplayUser", "Someone");
		GumdropBridgeFreeReplayActivity activity = GumdropBridgeFreeGameActivityTest.start(GumdropBridgeFreeReplayActivity.class, intent);
		View play = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton);
		View house = activity.findViewById(R.id.houseAdView);

		play.performClick(); // the first run shows the house banner
		play.performClick();
		play.performClick(); // the next run asks for a network banner, which fails
		// AdView.loadAd posts its failure callback instead of calling it directly, so the posted
		// work must run before the visibilities are checked.
		drain(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewFrame).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adViewHolder).getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());

		GumdropBridgeFreeGameActivityTest.upgradeFromHouseBanner(activity);
	}
}
