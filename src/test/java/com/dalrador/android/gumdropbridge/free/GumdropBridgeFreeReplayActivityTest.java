package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalrador.android.gumdropbridge.R;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeFreeReplayActivityTest
{
	private static final String EMPTY_BRIDGE = "{\"startingState\":{\"gumdrops\":[],\"surface\":[],\"support\":[]},\"undoArray\":[],\"undoIndex\":-1}";

	@After
	public void stopGameThreads()
	{
		FreeGameScreens.pauseAll();
	}

	@Test
	public void houseBannerStandsInForTheFailedAdAndOffersTheUpgrade()
	{
		Intent intent = new Intent().putExtra("LevelId", 3).putExtra("ReplayData", EMPTY_BRIDGE)
			.putExtra("ReplayLevelName", "Level 3").putExtra("ReplayUser", "Someone");
		GumdropBridgeFreeReplayActivity activity = FreeGameScreens.start(GumdropBridgeFreeReplayActivity.class, intent);
		View play = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton);
		View house = activity.findViewById(R.id.houseAdView);

		play.performClick(); // the first run shows the house banner
		play.performClick();
		play.performClick(); // the next run asks for a network banner, which fails
		FreeGameScreens.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewFrame).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adViewHolder).getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());

		house.performClick();
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, activity.m_gameState);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Upgrade to Ad-Free", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FreeGameScreens.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrador.android.gumdropbridge.full", market.getDataString());
	}
}
