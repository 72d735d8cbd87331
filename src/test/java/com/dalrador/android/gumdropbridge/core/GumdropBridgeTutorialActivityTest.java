/*
 * Plays the tutorial screen from start to finish under Robolectric. It reaches the screen the way
 * a player does, from the level select gallery, then checks the step counter, the tutorial text
 * and the toothpick count after each HUD press, drag and tap. The helpers share m_controller and
 * m_activity, which open() replaces on every call, so each later call acts on the most recent
 * screen. place() asserts that each drag moves the step on by exactly one, and runUntilStep()
 * stands in for the game thread by calling frame() until the expected step is reached. The second
 * test checks what pausing saves and how reopening offers to resume or start over.
 */
package com.dalrador.android.gumdropbridge.core;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalrador.android.gumdropbridge.core.activities.GameScreen;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeLevelSelectActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tutorial as a player goes through it. The game loop needs a drawing surface, which Robolectric
 * does not create, so the test runs its passes itself (queued game-thread events, world update, completion check).
 */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeTutorialActivityTest
{
	/**
	 * Kept so the pause test can drive the activity lifecycle; every open() reassigns it.
	 */
	private ActivityController<GumdropBridgeTutorialActivity> m_controller;
	private GumdropBridgeTutorialActivity m_activity;

	/** Level select, tap "Tutorial". */
	private void open()
	{
		// Builds whichever level select class the application returns, so a subclass supplied by
		// the application is used; setup() takes it through the lifecycle, which gives the gallery
		// its adapter.
		GumdropBridgeLevelSelectActivity select = Robolectric.buildActivity(
			((GumdropBridgeApplication)RuntimeEnvironment.getApplication()).getLevelSelectActivityClass()).setup().get();
		Gallery gallery = (Gallery)select.findViewById(R.id.levelSelectGallery);
		// Clicks gallery item 0, the tutorial entry; the intent this would launch is then read
		// from the shadow rather than started for real.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent intent = shadowOf(select).getNextStartedActivity();
		// GameScreen.open creates and starts the tutorial with that intent and drains its queue
		// without resuming it, so no game thread starts.
		m_controller = GameScreen.open(GumdropBridgeTutorialActivity.class, intent);
		m_activity = m_controller.get();
	}

	/** Runs the game loop until the truck's run moves the tutorial on to the step. */
	private void runUntilStep(int step)
	{
		// Capped at 1500 frames, so a truck run that never reaches the step fails the assertion
		// below instead of looping forever.
		for (int i = 0; i < 1500 && m_activity.getStep() < step; i++)
		{
			frame(m_activity);
		}
		assertEquals(step, m_activity.getStep());
	}

	/** Drags a finger between the circled points given as x1, y1, x2, y2, ...; each drag places one toothpick. */
	private void place(int... points)
	{
		for (int p = 0; p < points.length; p += 4)
		{
			// Each accepted placement advances the tutorial by exactly one step, so the step
			// before the drag is the baseline.
			int step = m_activity.getStep();
			drag(m_activity, points[p], points[p + 1], points[p + 2], points[p + 3]);
			assertEquals(step + 1, m_activity.getStep());
		}
	}

	private String text()
	{
		return ((TextView)m_activity.findViewById(R.id.tutorialTextView)).getText().toString();
	}

	private int toothpicks()
	{
		return world(m_activity).getNumToothpicks();
	}

	@Test
	public void walksFromLevelSelectToLevelComplete() throws Exception
	{
		open();
		assertTrue(text().startsWith("Welcome!"));
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSupportToothpickButton);
		// A drag that does not start on the yellow circle places nothing.
		drag(m_activity, 404, 598, 500, 509);
		assertEquals(0, toothpicks());
		// Two supports across the gap; the points are read four at a time as the start and end of
		// a drag, and the second drag starts where the first ended so that it joins that gumdrop.
		place(404, 509, 600, 509, 600, 509, 790, 509);
		press(m_activity, R.id.gameHUDPlayButton);
		runUntilStep(7); // supports alone: the truck falls through
		press(m_activity, R.id.gameHUDPlayButton);
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDRemovalToolButton);
		// With the removal tool, one tap on each placed piece removes it, and the two removals
		// bring the step to 11.
		tap(m_activity, 502, 509);
		tap(m_activity, 695, 509);
		assertEquals(11, m_activity.getStep());
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSurfaceToothpickButton);
		// Four surface pieces chained end to end across the gap, each starting where the last one
		// ended.
		place(404, 509, 500, 509, 500, 509, 597, 509, 597, 509, 693, 509, 693, 509, 790, 509);
		press(m_activity, R.id.gameHUDPlayButton);
		runUntilStep(19); // an unsupported deck breaks
		press(m_activity, R.id.gameHUDPlayButton);
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSupportToothpickButton);
		// Five supports, read in groups of four as in place(): 404,598 to 500,509, then 500,509 to
		// 597,375, and so on.
		place(404, 598, 500, 509, 500, 509, 597, 375, 597, 375, 597, 509, 597, 375, 693, 509, 693, 509, 790, 598);
		press(m_activity, R.id.gameHUDPlayButton);
		runUntilStep(29); // across, but the coin is missed
		assertTrue(text().startsWith("The truck must collect every gold coin"));
		press(m_activity, R.id.gameHUDReplayLevelButton);
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDRemovalToolButton);
		// A long click on the tool button while the removal tool is chosen clears the whole
		// bridge; drain() runs what it queued before the count is checked.
		assertTrue(m_activity.findViewById(R.id.gameHUDCurrentToolButton).performLongClick());
		drain(m_activity);
		assertEquals(0, toothpicks());
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSurfaceToothpickButton);
		place(404, 509, 500, 490, 500, 490, 597, 490, 597, 490, 693, 490, 693, 490, 790, 509);
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSupportToothpickButton);
		place(404, 598, 500, 490, 500, 490, 597, 375, 597, 375, 597, 490, 597, 375, 693, 490, 693, 490, 790, 598);
		press(m_activity, R.id.gameHUDPlayButton);
		runUntilStep(48); // not enough support
		press(m_activity, R.id.gameHUDPlayButton);
		// Six more supports are added to the same bridge; the support tool chosen earlier is still
		// active, so no tool change is needed.
		place(404, 509, 452, 430, 452, 430, 500, 490, 452, 430, 597, 375, 597, 375, 741, 430, 741, 430, 693, 490, 741, 430, 790, 509);
		press(m_activity, R.id.gameHUDPlayButton);
		runUntilStep(57);
		assertTrue(text().startsWith("Congratulations"));
		// Completing the tutorial unlocks level 1 but records no high score for level 0.
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(m_activity, 1));
		assertNull(GumdropBridgePersistence.getLocalHighScore(m_activity, 0));
		// The Exit button in the replay HUD finishes the activity.
		press(m_activity, R.id.gameHUDExitReplayButton);
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void pauseSavesCheckpointAndReopeningOffersStartOver() throws Exception
	{
		open();
		press(m_activity, R.id.gameHUDCurrentToolButton);
		press(m_activity, R.id.gameHUDSupportToothpickButton);
		place(404, 509, 600, 509, 600, 509, 790, 509);
		press(m_activity, R.id.gameHUDPlayButton);
		// Pressing Play has moved the step from 5 to 6.
		assertEquals(6, m_activity.getStep());
		m_controller.pause(); // the truck's run can't be resumed: back to "press Play"
		// The checkpoint is read straight from persistence, before any reopening.
		assertEquals(5, GumdropBridgePersistence.getTutorialStep(m_activity));

		open();
		// Reopening restores the checkpoint step and the two supports placed before the pause.
		assertEquals(5, m_activity.getStep());
		assertEquals(2, toothpicks());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start over?", shadowOf(dialog).getTitle().toString());
		// The negative button keeps the restored bridge, so Play moves from step 5 to 6 again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drain(m_activity);
		press(m_activity, R.id.gameHUDPlayButton);
		assertEquals(6, m_activity.getStep());
		m_controller.pause();

		open();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button starts over, giving step 1, an empty world and the welcome text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		drain(m_activity);
		assertEquals(1, m_activity.getStep());
		assertEquals(0, toothpicks());
		assertTrue(text().startsWith("Welcome!"));
	}
}
