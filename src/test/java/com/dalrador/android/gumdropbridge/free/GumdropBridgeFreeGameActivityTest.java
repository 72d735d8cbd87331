package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
public class GumdropBridgeFreeGameActivityTest
{
	private static final String HOUSE_AD = GumdropBridgeFreeHouseAdActivity.class.getName();

	@After
	public void stopGameThreads()
	{
		FreeGameScreens.pauseAll();
	}

	private GumdropBridgeFreeGameActivity startLevel(int levelId)
	{
		return FreeGameScreens.start(GumdropBridgeFreeGameActivity.class, new Intent().putExtra("LevelId", levelId));
	}

	@Test
	public void bannerAreaShowsTheHouseBannerWhenTheAdRequestFails()
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		View play = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton);
		View frame = activity.findViewById(R.id.adViewFrame);
		View holder = activity.findViewById(R.id.adViewHolder);
		View house = activity.findViewById(R.id.houseAdView);
		assertEquals(View.GONE, frame.getVisibility());

		play.performClick(); // the first run shows the house banner
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());
		play.performClick(); // stop
		assertEquals(View.GONE, frame.getVisibility());

		play.performClick(); // the next run asks the ad network for a banner
		assertEquals(View.GONE, house.getVisibility());
		assertEquals(View.VISIBLE, holder.getVisibility());
		FreeGameScreens.idle(); // no ad network answers: the request fails
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, holder.getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());
	}

	@Test
	public void houseBannerPausesTheRunAndOffersTheUpgrade()
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton).performClick();
		View house = activity.findViewById(R.id.houseAdView);

		house.performClick();
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, activity.m_gameState);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Upgrade to Ad-Free", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FreeGameScreens.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrador.android.gumdropbridge.full", market.getDataString());

		house.performClick(); // the dialog is offered again; Cancel just returns to the paused run
		dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		FreeGameScreens.idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, activity.m_gameState);
	}

	@Test
	public void nextLevelShowsAnInterstitialAtMostEveryTwoMinutes()
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		View next = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDNextLevelButton);

		next.performClick();
		assertEquals(HOUSE_AD, FreeGameScreens.nextStartedClass(activity));
		FreeGameScreens.waitForLevel(activity, 4);

		next.performClick();
		assertNull(FreeGameScreens.nextStartedClass(activity));
		FreeGameScreens.waitForLevel(activity, 5);

		activity.m_lastInterstitialDisplayTime -= GumdropBridgeFreeGameActivity.MINIMUM_INTERSTITIAL_TIME;
		next.performClick();
		assertEquals(HOUSE_AD, FreeGameScreens.nextStartedClass(activity));
	}
}
