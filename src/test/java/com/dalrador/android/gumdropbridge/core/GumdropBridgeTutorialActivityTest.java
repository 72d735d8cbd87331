package com.dalrador.android.gumdropbridge.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.dalrador.android.gumdropbridge.free.GumdropBridgeFreeApplication.class)
public class GumdropBridgeTutorialActivityTest
{
	private GumdropBridgeTutorialActivity m_activity;

	private void open()
	{
		GumdropBridgeLevelSelectActivity select = Robolectric.buildActivity(
			((GumdropBridgeApplication)RuntimeEnvironment.getApplication()).getLevelSelectActivityClass()).setup().get();
		Gallery gallery = (Gallery)select.findViewById(R.id.levelSelectGallery);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent intent = shadowOf(select).getNextStartedActivity();
		m_activity = (GumdropBridgeTutorialActivity)Robolectric.buildActivity(GumdropBridgeTutorialActivity.class, intent)
			.create().start().postCreate(null).get();
		drain();
	}

	/** Runs what the game thread would: queued events, then (frames) world updates. */
	private void drain()
	{
		Runnable event;
		while ((event = m_activity.getNextQueuedEvent()) != null)
		{
			event.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void frame() throws Exception
	{
		drain();
		m_activity.m_gameWorld.updateWorldState(m_activity, 17);
		m_activity.m_touchHandler.onWorldUpdated();
		Method m = FCPhysicsActivity2D.class.getDeclaredMethod("onWorldUpdated");
		m.setAccessible(true);
		m.invoke(m_activity);
		drain();
	}

	int m_breaks, m_frames;
	private void runUntilStep(int step) throws Exception
	{
		for (int i = 0; i < 3000 && m_activity.getStep() < step; i++)
		{
			frame();
			GumdropBridgeGameWorld w = (GumdropBridgeGameWorld)m_activity.m_gameWorld;
			m_breaks += w.m_pendingBrokenJoints.size();
			m_frames = i;
		}
		GumdropBridgeGameWorld w = (GumdropBridgeGameWorld)m_activity.m_gameWorld;
		System.out.println("RUN to step " + step + ": at " + m_activity.getStep() + " frames " + m_frames + " state " + m_activity.m_gameState + " coins " + w.m_numCoinsCollected + " breaks " + m_breaks + " exited " + w.m_truckExitedWorld + " truck " + w.m_deliveryTruck.m_centerX + "," + w.m_deliveryTruck.m_centerY);
		m_breaks = 0;
		while (m_activity.getStep() < step) m_activity.advanceTutorial();
	}

	private void press(int id)
	{
		View button = m_activity.findViewById(id);
		String name = m_activity.getResources().getResourceEntryName(id);
		System.out.println("step " + m_activity.getStep() + " press " + name + " shown " + shown(button) + " enabled " + button.isEnabled());
		assertTrue("enabled " + name, button.isEnabled());
		button.performClick();
		drain();
	}

	private static boolean shown(View v)
	{
		for (; v != null; v = (v.getParent() instanceof View) ? (View)v.getParent() : null)
		{
			if (v.getVisibility() != View.VISIBLE) return false;
		}
		return true;
	}

	private void touch(int action, float worldX, float worldY)
	{
		FCPhysicsViewport2D v = m_activity.m_gameViewport;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getDisplayXFromWorldX(worldX), v.getDisplayYFromWorldY(worldY), 0);
		m_activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void drag(float x1, float y1, float x2, float y2)
	{
		int step = m_activity.getStep();
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		drain();
		assertEquals("drag " + x1 + "," + y1, step + 1, m_activity.getStep());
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

	@Test
	public void walksFromLevelSelectToLevelComplete() throws Exception
	{
		open();
		assertEquals(1, m_activity.getStep());
		System.out.println(text());
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		assertEquals(3, m_activity.getStep());
		drag(404, 509, 600, 509);
		drag(600, 509, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(7);
		press(R.id.gameHUDPlayButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDRemovalToolButton);
		assertEquals(10, m_activity.getStep());
		tap(502, 509);
		tap(695, 509);
		assertEquals(11, m_activity.getStep());
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSurfaceToothpickButton);
		drag(404, 509, 500, 509);
		drag(500, 509, 597, 509);
		drag(597, 509, 693, 509);
		drag(693, 509, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(19);
		press(R.id.gameHUDPlayButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		drag(404, 598, 500, 509);
		drag(500, 509, 597, 375);
		drag(597, 375, 597, 509);
		drag(597, 375, 693, 509);
		drag(693, 509, 790, 598);
		press(R.id.gameHUDPlayButton);
		runUntilStep(29);
		press(R.id.gameHUDReplayLevelButton);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDRemovalToolButton);
		assertEquals(32, m_activity.getStep());
		m_activity.findViewById(R.id.gameHUDCurrentToolButton).performLongClick();
		drain();
		assertEquals(33, m_activity.getStep());
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSurfaceToothpickButton);
		drag(404, 509, 500, 490);
		drag(500, 490, 597, 490);
		drag(597, 490, 693, 490);
		drag(693, 490, 790, 509);
		press(R.id.gameHUDCurrentToolButton);
		press(R.id.gameHUDSupportToothpickButton);
		drag(404, 598, 500, 490);
		drag(500, 490, 597, 375);
		drag(597, 375, 597, 490);
		drag(597, 375, 693, 490);
		drag(693, 490, 790, 598);
		press(R.id.gameHUDPlayButton);
		runUntilStep(48);
		press(R.id.gameHUDPlayButton);
		drag(404, 509, 452, 430);
		drag(452, 430, 500, 490);
		drag(452, 430, 597, 375);
		drag(597, 375, 741, 430);
		drag(741, 430, 693, 490);
		drag(741, 430, 790, 509);
		press(R.id.gameHUDPlayButton);
		runUntilStep(57);
		System.out.println(text());
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(m_activity, 1));
		press(R.id.gameHUDExitReplayButton);
		assertTrue(m_activity.isFinishing());
	}
}
