package com.dalrador.android.gumdropbridge.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeLevelSelectActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeTutorialActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tutorial (J29) as a player goes through it. The game loop needs a drawing surface, which Robolectric
 * does not create, so the test runs its passes itself (queued game-thread events, world update, completion check).
 */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeTutorialActivityTest
{
	private ActivityController<GumdropBridgeTutorialActivity> m_controller;
	private GumdropBridgeTutorialActivity m_activity;

	/** Level select, tap "Tutorial". */
	private void open()
	{
		GumdropBridgeLevelSelectActivity select = Robolectric.buildActivity(
			((GumdropBridgeApplication)RuntimeEnvironment.getApplication()).getLevelSelectActivityClass()).setup().get();
		Gallery gallery = (Gallery)select.findViewById(R.id.levelSelectGallery);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent intent = shadowOf(select).getNextStartedActivity();
		m_controller = Robolectric.buildActivity(GumdropBridgeTutorialActivity.class, intent).create().start().postCreate(null);
		m_activity = m_controller.get();
		drain();
	}

	private void drain()
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable event; (event = m_activity.getNextQueuedEvent()) != null; shadowOf(Looper.getMainLooper()).idle())
		{
			event.run();
		}
	}

	/** Runs the game loop (FCPhysicsThread2D.run) until the truck's run moves the tutorial on to the step. */
	private void runUntilStep(int step) throws Exception
	{
		Method onWorldUpdated = FCPhysicsActivity2D.class.getDeclaredMethod("onWorldUpdated");
		onWorldUpdated.setAccessible(true);
		for (int i = 0; i < 1500 && m_activity.getStep() < step; i++)
		{
			drain();
			m_activity.m_gameWorld.updateWorldState(m_activity, 17);
			m_activity.m_touchHandler.onWorldUpdated();
			onWorldUpdated.invoke(m_activity);
			drain();
		}
		assertEquals(step, m_activity.getStep());
	}

	/** A player can only press a button that is on screen and enabled. */
	private void press(int id)
	{
		View button = m_activity.findViewById(id);
		assertTrue(m_activity.getResources().getResourceEntryName(id) + " at step " + m_activity.getStep(), shown(button) && button.isEnabled());
		button.performClick();
		drain();
	}

	private static boolean shown(View v)
	{
		for (; v != null; v = (v.getParent() instanceof View) ? (View)v.getParent() : null)
		{
			if (v.getVisibility() != View.VISIBLE)
			{
				return false;
			}
		}
		return true;
	}

	private void touch(int action, float worldX, float worldY)
	{
		FCPhysicsViewport2D viewport = m_activity.m_gameViewport;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, viewport.getDisplayXFromWorldX(worldX), viewport.getDisplayYFromWorldY(worldY), 0);
		m_activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags a finger between the circled points given as x1, y1, x2, y2, ...; each drag places one toothpick. */
	private void drag(int... points)
	{
		for (int p = 0; p < points.length; p += 4)
		{
			int step = m_activity.getStep();
			touch(MotionEvent.ACTION_DOWN, points[p], points[p + 1]);
			for (int i = 1; i <= 4; i++)
			{
				touch(MotionEvent.ACTION_MOVE, points[p] + (points[p + 2] - points[p]) * i / 4, points[p + 1] + (points[p + 3] - points[p + 1]) * i / 4);
			}
			touch(MotionEvent.ACTION_UP, points[p + 2], points[p + 3]);
			drain();
			assertEquals(step + 1, m_activity.getStep());
		}
	}

	private void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		drain();
	}

	private String text()
	{
		return ((TextView)m_activity.findViewById(R.id.tutorialTextView)).getText().toString();
	}

	private int toothpicks()
	{
		return ((GumdropBridgeGameWorld)m_activity.m_gameWorld).getNumToothpicks();
	}

	@Test
	public void walksFromLevelSelectToLevelComplete() throws Exception
	{
		open();
		assertTrue(text().startsWith("Welcome!"));
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		// A drag that does not start on the yellow circle places nothing.
		touch(MotionEvent.ACTION_DOWN, 404, 598);
		touch(MotionEvent.ACTION_MOVE, 500, 509);
		touch(MotionEvent.ACTION_UP, 500, 509);
		drain();
		assertEquals(0, toothpicks());
		drag(404, 509, 600, 509, 600, 509, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(7); // supports alone: the truck falls through
		press(R.id.gameHUDPlayButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDRemovalToolButton);
		tap(502, 509);
		tap(695, 509);
		assertEquals(11, m_activity.getStep());
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSurfaceToothpickButton);
		drag(404, 509, 500, 509, 500, 509, 597, 509, 597, 509, 693, 509, 693, 509, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(19); // an unsupported deck breaks
		press(R.id.gameHUDPlayButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		drag(404, 598, 500, 509, 500, 509, 597, 375, 597, 375, 597, 509, 597, 375, 693, 509, 693, 509, 790, 598);
		press(R.id.gameHUDPlayButton);
		runUntilStep(29); // across, but the coin is missed
		assertTrue(text().startsWith("The truck must collect every gold coin"));
		press(R.id.gameHUDReplayLevelButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDRemovalToolButton);
		assertTrue(m_activity.findViewById(R.id.gameHUDCurrentToolButton).performLongClick());
		drain();
		assertEquals(0, toothpicks());
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSurfaceToothpickButton);
		drag(404, 509, 500, 490, 500, 490, 597, 490, 597, 490, 693, 490, 693, 490, 790, 509);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		drag(404, 598, 500, 490, 500, 490, 597, 375, 597, 375, 597, 490, 597, 375, 693, 490, 693, 490, 790, 598);
		press(R.id.gameHUDPlayButton);
		runUntilStep(48); // not enough support
		press(R.id.gameHUDPlayButton);
		drag(404, 509, 452, 430, 452, 430, 500, 490, 452, 430, 597, 375, 597, 375, 741, 430, 741, 430, 693, 490, 741, 430, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(57);
		assertTrue(text().startsWith("Congratulations"));
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(m_activity, 1));
		assertNull(GumdropBridgePersistence.getLocalHighScore(m_activity, 0));
		press(R.id.gameHUDExitReplayButton);
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void pauseSavesCheckpointAndReopeningOffersStartOver() throws Exception
	{
		open();
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		drag(404, 509, 600, 509, 600, 509, 790, 509);
		press(R.id.gameHUDPlayButton);
		assertEquals(6, m_activity.getStep());
		m_controller.pause(); // the truck's run can't be resumed: back to "press Play"
		assertEquals(5, GumdropBridgePersistence.getTutorialStep(m_activity));

		open();
		assertEquals(5, m_activity.getStep());
		assertEquals(2, toothpicks());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start over?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drain();
		press(R.id.gameHUDPlayButton);
		assertEquals(6, m_activity.getStep());
		m_controller.pause();

		open();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		drain();
		assertEquals(1, m_activity.getStep());
		assertEquals(0, toothpicks());
		assertTrue(text().startsWith("Welcome!"));
	}
}
