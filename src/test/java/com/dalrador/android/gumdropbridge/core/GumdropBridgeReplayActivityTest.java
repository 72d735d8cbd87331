/*
 * Runs the replay path end to end. A bridge is built and saved on level 1, encrypted with the
 * level's key into a Score blob, and handed to the blob delegate the application registers. The
 * test then opens the activity that delegate starts. It checks the replay's title and its missing
 * tools, that the replay plays but cannot be edited and leaves the local high score alone, and
 * both ways out. It also checks the locked screen shown without a local high score, and the guard
 * that ignores a repeated blob.
 */
package com.dalrador.android.gumdropbridge.core;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayLockedActivity;
import com.dalrador.android.gumdropcore.Gumdrop;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Replays as OpenFeint hands them to the application's blob delegate. */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeReplayActivityTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void appStartedMoreThanASecondAgo()
	{
		// The application ignores a replay request made within REPLAY_TIMER of
		// s_lastReplayRequestTime. Moving that time back by one period lets the next delivery
		// through.
		GumdropBridgeApplication.s_lastReplayRequestTime -= GumdropBridgeApplication.REPLAY_TIMER;
	}

	/** A braced deck across level 1's gap, saved as the game saves a bridge. */
	private String savedBridge()
	{
		// Takes the level's existing gumdrops nearest these points on either side of the gap, then
		// adds two deck gumdrops and one top gumdrop.
		GumdropBridgeGameWorld world = world(open(GumdropBridgeGameActivity.class, 1).get());
		Gumdrop a = world.getNearestGumdrop(600, 600), d = world.getNearestGumdrop(900, 600);
		Gumdrop l = world.getNearestGumdrop(600, 690), r = world.getNearestGumdrop(900, 690);
		Gumdrop b = world.addGumdrop(700, 600, 20, false), c = world.addGumdrop(800, 600, 20, false);
		Gumdrop t = world.addGumdrop(750, 500, 20, false);
		// Three deck toothpicks plus six supports make the nine toothpicks the replay must show.
		Gumdrop[][] surface = {{a, b}, {b, c}, {c, d}};
		Gumdrop[][] support = {{l, b}, {b, t}, {t, c}, {c, r}, {a, t}, {t, d}};
		for (Gumdrop[] s : surface)
		{
			// Each cost is the per-unit cost times the length, as in the game. For example, b to c
			// runs from (700,600) to (800,600), so it costs 100 units.
			world.addSurfaceToothpick(s[0], s[1], world.supplySurfaceToothpickCostPerUnit() * length(s));
		}
		for (Gumdrop[] s : support)
		{
			world.addSupportToothpick(s[0], s[1], world.supplySupportToothpickCostPerUnit() * length(s));
		}
		return world.toJSON();
	}

	private static float length(Gumdrop[] s)
	{
		return FCUtility.getLineDistance(s[0].m_centerX, s[0].m_centerY, s[1].m_centerX, s[1].m_centerY);
	}

	/** OpenFeint downloads the blob of a score on the level's leaderboard and calls the registered delegate. */
	private Intent deliver(int levelId, String json)
	{
		// 1000 is 10.00 × 100, the same rounding submitScoreForLevel applies to a score.
		Score score = new Score(1000, "$10.00");
		score.leaderboardId = GumdropBridgeSocialSupport.getLeaderboardId(levelId);
		score.user = new User("Alice");
		// The blob is encrypted just as submitScoreForLevel does it, so the delegate's decryption
		// with the same level key gives back the JSON.
		score.blob = FCUtility.xorEncrypt(json, GumdropBridgeSocialSupport.getXorKey(levelId)).getBytes();
		Score.getBlobDownloadedDelegate().blobDownloadedForScore(score);
		// Null means the delegate started no activity.
		return shadowOf(m_app).getNextStartedActivity();
	}

	private GumdropBridgeReplayActivity openReplay(String json)
	{
		// A local high score on level 1 unlocks its replays. The same "$50.00" is checked later to
		// be unchanged after the replay wins.
		GumdropBridgePersistence.writeLocalHighScore(m_app, 1, "$50.00");
		Intent intent = deliver(1, json);
		// The delegate must start the application's own replay activity class.
		assertEquals(((GumdropBridgeApplication)m_app).getReplayActivityClass().getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends GumdropBridgeReplayActivity> replayClass = ((GumdropBridgeApplication)m_app).getReplayActivityClass();
		return open(replayClass, intent).get();
	}

	@Test
	public void replayShowsWhoseBridgeWithoutToolsAndPlaysIt() throws Exception
	{
		GumdropBridgeReplayActivity replay = openReplay(savedBridge());
		TextView replayText = (TextView)replay.findViewById(R.id.gameHUDReplayText);
		// The title shows the level and the user name set on the score.
		assertEquals("Replay: Level 1 (by Alice)", replayText.getText().toString());
		assertEquals(View.VISIBLE, replayText.getVisibility());
		GumdropBridgeGameWorld world = world(replay);
		assertEquals(9, world.getNumToothpicks());
		assertEquals(View.GONE, replay.findViewById(R.id.gameHUDToolMenu).getVisibility());

		// No construction tool answers a drag from a gumdrop.
		drag(replay, 600, 600, 700, 520);
		// A drag from a deck gumdrop would add a toothpick in normal play, but here the count
		// stays at 9.
		assertEquals(9, world.getNumToothpicks());

		press(replay, R.id.gameHUDPlayButton);
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_RUNNING, replay.m_gameState);
		run(replay, 1500);
		assertEquals(1, world.m_numCoinsCollected);
		assertEquals(View.VISIBLE, replay.findViewById(R.id.gameHUDLevelCompleteLayout).getVisibility());
		assertEquals(View.VISIBLE, replay.findViewById(R.id.gameHUDReplayLevelButton).getVisibility());
		assertEquals(View.GONE, replay.findViewById(R.id.gameHUDNextLevelButton).getVisibility());
		// Winning a replay must not overwrite the viewer's own high score.
		assertEquals("$50.00", GumdropBridgePersistence.getLocalHighScore(m_app, 1));

		press(replay, R.id.gameHUDExitReplayButton);
		assertTrue(replay.isFinishing());
	}

	@Test
	public void exitReplayAndBackLeave()
	{
		String bridge = savedBridge();
		GumdropBridgeReplayActivity replay = openReplay(bridge);
		MenuItem exit = menu(replay).findItem(GumdropBridgeReplayActivity.MENU_EXIT_REPLAY);
		assertEquals("Exit Replay", exit.getTitle().toString());
		replay.onOptionsItemSelected(exit);
		assertTrue(replay.isFinishing());

		// The first delivery moved the guard time forward again, so it has to be pushed back
		// before the second open.
		appStartedMoreThanASecondAgo();
		replay = openReplay(bridge);
		// Back asks first, in a dialog titled "Exit". The positive button's handler runs once the
		// main looper idles.
		replay.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(replay.isFinishing());
	}

	@Test
	public void lockedWithoutLocalHighScore()
	{
		// This fresh application has no local high score for level 2, so the delegate starts the
		// locked activity instead.
		Intent intent = deliver(2, "{}");
		assertEquals(GumdropBridgeReplayLockedActivity.class.getName(), intent.getComponent().getClassName());
		GumdropBridgeReplayLockedActivity locked = Robolectric.buildActivity(GumdropBridgeReplayLockedActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Replay Locked", shadowOf(dialog).getTitle().toString());
		assertEquals("Replays for Level 2 are currently locked. You must complete this level before you can watch replays by other users.",
			shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click handler that finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locked.isFinishing());
	}

	@Test
	public void secondBlobWithinASecondIsIgnored()
	{
		// A second delivery within the guard period starts nothing.
		assertNotNull(deliver(2, "{}"));
		assertNull(deliver(2, "{}"));
	}
}
