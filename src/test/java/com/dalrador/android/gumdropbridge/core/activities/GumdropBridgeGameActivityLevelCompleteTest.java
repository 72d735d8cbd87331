/*
 * Builds bridges through the HUD on levels 0 and 1, runs the truck with frame() until the level
 * ends, and checks the level complete panel and what gets saved. It also checks what Next, Replay,
 * the menu and reopening bring back. Before each test, noTips() turns off the tips for levels 1
 * and 2 so no dialog covers the screen. runToTheEnd() presses Play and requires
 * STATE_LEVEL_COMPLETE within 1000 frames, and savedHighScore() waits for the score that a
 * background thread writes. text() returns null for a hidden view, so checking its text also
 * checks that the view is shown.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Finishing a level, its score and best bridge, Next and Replay, and the bridge kept across leaving. */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameActivityLevelCompleteTest
{
	@Before
	public void noTips()
	{
		GumdropBridgePersistence.writeShowPauseOnBreakTip(RuntimeEnvironment.getApplication(), false);
		GumdropBridgePersistence.writeShowPinchToZoomTip(RuntimeEnvironment.getApplication(), false);
	}

	/** A braced deck over level 1's gap: three surface pieces, a triangle of supports above, one brace below each end. */
	private static void bracedBridge(GumdropBridgeGameActivity a)
	{
		// The first three drags use the tool the level opens with, which places deck pieces; each
		// starts where the last one ended.
		drag(a, 600, 600, 700, 600);
		drag(a, 700, 600, 800, 600);
		drag(a, 800, 600, 900, 600);
		press(a, R.id.gameHUDCurrentToolButton);
		press(a, R.id.gameHUDSupportToothpickButton);
		// Supports: a brace from each lower anchor, plus a triangle over the middle that peaks at
		// 750,500.
		drag(a, 600, 690, 700, 600);
		drag(a, 700, 600, 750, 500);
		drag(a, 750, 500, 800, 600);
		drag(a, 800, 600, 900, 690);
		drag(a, 600, 600, 750, 500);
		drag(a, 750, 500, 900, 600);
		// Three deck pieces plus six supports.
		assertEquals(9, world(a).getNumToothpicks());
	}

	private static void runToTheEnd(GumdropBridgeGameActivity a)
	{
		press(a, R.id.gameHUDPlayButton);
		// Up to 1000 frames; any other end state fails here.
		assertEquals(GumdropBridgeGameState.STATE_LEVEL_COMPLETE, run(a, 1000));
	}

	private static String text(GumdropBridgeGameActivity a, int id)
	{
		TextView view = (TextView)a.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** The score is saved by a background thread. */
	private static String savedHighScore(GumdropBridgeGameActivity a, int levelId) throws InterruptedException
	{
		// Polls every 10 ms for up to about two seconds until the saved state appears; a null
		// result means nothing was written.
		for (int i = 0; i < 200 && GumdropBridgePersistence.getHighestScoringSavedState(a, levelId) == null; i++)
		{
			Thread.sleep(10);
		}
		return GumdropBridgePersistence.getLocalHighScore(a, levelId);
	}

	@Test
	public void withAllCoinsTheScoreIsSavedTheNextLevelUnlockedAndNextLevelLoadsIt() throws Exception
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get();
		bracedBridge(a);
		// The score is the money left in the budget once building is done.
		String moneyLeft = budget(a);
		assertFalse(GumdropBridgePersistence.getLevelUnlocked(a, 2));
		runToTheEnd(a);
		assertEquals("Level Complete!", text(a, R.id.gameHUDLevelCompleteTextView));
		assertEquals("New High Score!", text(a, R.id.gameHUDLevelCompleteSubTextView));
		// The run spends nothing, so the budget shown is unchanged and matches the saved score.
		assertEquals(moneyLeft, budget(a));
		assertEquals(moneyLeft, savedHighScore(a, 1));
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(a, 2));

		press(a, R.id.gameHUDNextLevelButton);
		// Next Level loads level 2 in the same activity, back in construction and with level 2's
		// own budget.
		assertEquals(2, world(a).m_levelId);
		assertEquals(GumdropBridgeGameState.STATE_CONSTRUCTING, a.m_gameState);
		assertEquals("$168.00", budget(a));
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.gameHUDLevelCompleteLayout).getVisibility());
	}

	@Test
	public void replayGoesBackToBuildingAndLoadPersonalBestRestoresTheBestBridge() throws Exception
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get();
		// With no best bridge saved yet, the menu has no Load Personal Best item.
		assertNull(menu(a).findItem(GumdropBridgeGameActivity.MENU_LOAD_PERSONAL_BEST));
		bracedBridge(a);
		String moneyLeft = budget(a);
		runToTheEnd(a);
		// Waits for the saved state that Load Personal Best needs below.
		savedHighScore(a, 1);
		press(a, R.id.gameHUDReplayLevelButton);
		assertEquals(GumdropBridgeGameState.STATE_CONSTRUCTING, a.m_gameState);
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.gameHUDLevelCompleteLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gameHUDPlayButton).getVisibility());

		choose(a, GumdropBridgeGameActivity.MENU_REMOVE_ALL, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, world(a).getNumToothpicks());
		// Loading the best bridge restores its nine pieces and the budget that was left after
		// building it.
		choose(a, GumdropBridgeGameActivity.MENU_LOAD_PERSONAL_BEST, DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, world(a).getNumToothpicks());
		assertEquals(moneyLeft, budget(a));
	}

	@Test
	public void withACoinMissingItAsksToCollectAllCoinsAndSavesNothing()
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 0).get(); // its coin hangs above a flat deck
		// Four flat deck pieces, then five supports at the same points as the tutorial's bridge.
		drag(a, 404, 509, 500, 509);
		drag(a, 500, 509, 597, 509);
		drag(a, 597, 509, 693, 509);
		drag(a, 693, 509, 790, 509);
		press(a, R.id.gameHUDCurrentToolButton);
		press(a, R.id.gameHUDSupportToothpickButton);
		drag(a, 404, 598, 500, 509);
		drag(a, 500, 509, 597, 375);
		drag(a, 597, 375, 597, 509);
		drag(a, 597, 375, 693, 509);
		drag(a, 693, 509, 790, 598);
		runToTheEnd(a);
		// The truck reaches the end, but with no coins collected.
		assertEquals(0, world(a).m_numCoinsCollected);
		assertEquals("Almost There!", text(a, R.id.gameHUDLevelCompleteTextView));
		assertEquals(a.getString(R.string.game_activity_collect_all_coins), text(a, R.id.gameHUDLevelCompleteSubTextView));
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.gameHUDNextLevelButton).getVisibility());
		// Without every coin, level 1 stays locked and level 0 gets no high score.
		assertFalse(GumdropBridgePersistence.getLevelUnlocked(a, 1));
		assertNull(GumdropBridgePersistence.getLocalHighScore(a, 0));
	}

	@Test
	public void theBridgeInProgressIsSavedOnPauseAndBackOnReopening()
	{
		ActivityController<GumdropBridgeGameActivity> controller = open(GumdropBridgeGameActivity.class, 1);
		drag(controller.get(), 600, 600, 700, 600);
		drag(controller.get(), 700, 600, 800, 600);
		String budget = budget(controller.get());
		// Runs pause, stop and destroy, as when the player leaves the level.
		controller.pause().stop().destroy();

		// A new activity for the same level brings back the pieces, the budget and the undo
		// history that were saved on pause.
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get();
		assertEquals(2, world(a).getNumToothpicks());
		assertEquals(budget, budget(a));
		press(a, R.id.gameHUDUndoButton); // the undo history came back too
		assertEquals(1, world(a).getNumToothpicks());
	}
}
