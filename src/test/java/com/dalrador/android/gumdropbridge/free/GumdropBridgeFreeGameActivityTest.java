/*
 * Robolectric tests for the free game screen's ads: the banner area during runs, the house
 * banner's upgrade dialog, and how often interstitials appear between levels. start opens, resumes
 * and shows the activity, then drains pending work until the requested level is loaded, so each
 * test begins in the construction state on a loaded level. upgradeFromHouseBanner is
 * package-visible so that other free tests can reuse the banner, dialog and market flow. No ad
 * network answers under Robolectric, which the banner test relies on to see the fallback to the
 * house banner.
 */
package com.dalrador.android.gumdropbridge.free;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalrador.android.gumdropbridge.R;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeFreeGameActivityTest
{
	/**
	 * The class name that interstitial launches are compared with.
	 */
	private static final String HOUSE_AD = GumdropBridgeFreeHouseAdActivity.class.getName();

	/** Opens and resumes a free game screen; the level is loaded when it returns. */
	static <T extends GumdropBridgeGameActivity> T start(Class<T> activityClass, Intent intent) throws InterruptedException
	{
		ActivityController<T> controller = open(activityClass, intent);
		resume(controller);
		controller.visible(); // attached, so the ad view's posts run
		loaded(controller.get(), intent.getIntExtra("LevelId", 0));
		return controller.get();
	}

	private static void loaded(GumdropBridgeGameActivity activity, int levelId)
	{
		drain(activity);
		// Both the world's level id and the loaded flag must match; the message names the level
		// that failed.
		assertTrue("level " + levelId + " did not load", world(activity).m_levelId == levelId && activity.isWorldLoaded());
	}

	/** The house banner pauses the run and offers the upgrade, whose "Check it out!" opens the market page. */
	static void upgradeFromHouseBanner(GumdropBridgeGameActivity activity)
	{
		activity.findViewById(R.id.houseAdView).performClick();
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, activity.m_gameState);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Upgrade to Ad-Free", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's market launch is only recorded after the pending work is drained.
		drain(activity);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrador.android.gumdropbridge.full", market.getDataString());
	}

	private static String nextStartedClass(Activity activity)
	{
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, so an assertNull can show that no interstitial
		// was shown.
		return (started == null) ? null : started.getComponent().getClassName();
	}

	private GumdropBridgeFreeGameActivity startLevel(int levelId) throws InterruptedException
	{
		return start(GumdropBridgeFreeGameActivity.class, new Intent().putExtra("LevelId", levelId));
	}

	@Test
	public void bannerAreaShowsTheHouseBannerWhenTheAdRequestFails() throws InterruptedException
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		View play = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton);
		View frame = activity.findViewById(R.id.adViewFrame);
		View holder = activity.findViewById(R.id.adViewHolder);
		View house = activity.findViewById(R.id.houseAdView);
		// The banner frame stays hidden while constructing and only appears once a run starts.
		assertEquals(View.GONE, frame.getVisibility());

		play.performClick(); // the first run shows the house banner
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());
		play.performClick(); // stop
		assertEquals(View.GONE, frame.getVisibility());

		play.performClick(); // the next run asks the ad network for a banner
		assertEquals(View.GONE, house.getVisibility());
		assertEquals(View.VISIBLE, holder.getVisibility());
		drain(activity); // no ad network answers: the request fails
		// When the request fails, the frame stays visible, the ad holder is hidden and the house
		// banner takes its place.
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, holder.getVisibility());
		assertEquals(View.VISIBLE, house.getVisibility());
	}

	@Test
	public void houseBannerPausesTheRunAndOffersTheUpgrade() throws InterruptedException
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDPlayButton).performClick();
		upgradeFromHouseBanner(activity);

		activity.findViewById(R.id.houseAdView).performClick(); // the dialog is offered again; Cancel just returns to the paused run
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		// Pressing the house banner a second time offers the same dialog, and the negative button
		// is pressed this time.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drain(activity);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, activity.m_gameState);
	}

	@Test
	public void nextLevelShowsAnInterstitialAtMostEveryTwoMinutes() throws InterruptedException
	{
		GumdropBridgeFreeGameActivity activity = startLevel(3);
		View next = activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDNextLevelButton);

		next.performClick();
		// The first Next Level press shows the house interstitial, then the next level loads.
		assertEquals(HOUSE_AD, nextStartedClass(activity));
		loaded(activity, 4);

		next.performClick();
		// A second press soon after shows nothing, because the minimum time since the last
		// interstitial has not passed.
		assertNull(nextStartedClass(activity));
		loaded(activity, 5);

		// Moving the last display time back by the minimum interval makes it look that long ago,
		// so the next press qualifies without the test waiting for real time to pass.
		activity.m_lastInterstitialDisplayTime -= GumdropBridgeFreeGameActivity.MINIMUM_INTERSTITIAL_TIME;
		next.performClick();
		assertEquals(HOUSE_AD, nextStartedClass(activity));
	}
}
