package com.dalrador.android.gumdropbridge.core.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCPhysicsThread2D;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.R;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives a game screen under Robolectric without its game thread (which needs a drawing surface):
 * drain() runs what that thread would run from its queue, frame() one pass of its loop; touches go
 * through the activity as a finger's would, at world coordinates.
 */
public class GameScreen
{
	public static <T extends FCPhysicsActivity2D> ActivityController<T> open(Class<T> activityClass, int levelId)
	{
		// The level travels in the "LevelId" extra, the same key the screen reads when opened from
		// level select.
		return open(activityClass, new Intent().putExtra("LevelId", levelId));
	}

	public static <T extends FCPhysicsActivity2D> ActivityController<T> open(Class<T> activityClass, Intent intent)
	{
		// Not resumed: resuming starts the game thread. Drain runs the work queued during creation
		// before a test touches the screen.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null);
		drain(controller.get());
		return controller;
	}

	/** Resumes the screen (sounds load, sound setting read) and stops the game thread that this starts. */
	public static void resume(ActivityController<? extends FCPhysicsActivity2D> controller) throws InterruptedException
	{
		// Each sound source is reported as 10000 ms long with no preparation delay, so loading
		// sounds on resume succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		controller.resume();
		FCPhysicsThread2D thread = controller.get().m_gameThread;
		// The thread is stopped and joined so it can never run a pass alongside frame().
		controller.get().m_gameThread = null;
		thread.terminate();
		thread.join();
	}

	/** Runs the game thread's queued events, then the UI thread's, until neither has any left. */
	public static void drain(FCPhysicsActivity2D activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		// An event can post UI work and UI work can queue events, so the main looper is idled
		// after every event; the loop ends only when the queue is empty after an idle.
		for (Runnable event; (event = activity.getNextQueuedEvent()) != null; shadowOf(Looper.getMainLooper()).idle())
		{
			event.run();
		}
	}

	public static void frame(FCPhysicsActivity2D activity)
	{
		drain(activity);
		// Every frame advances the world by 17 ms, so 900 frames are about 15.3 s of game time.
		activity.m_gameWorld.updateWorldState(activity, 17);
		activity.m_touchHandler.onWorldUpdated();
		try
		{
			// The method is looked up on FCPhysicsActivity2D and made accessible, because this
			// package cannot call it directly.
			Method onWorldUpdated = FCPhysicsActivity2D.class.getDeclaredMethod("onWorldUpdated");
			onWorldUpdated.setAccessible(true);
			onWorldUpdated.invoke(activity);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		drain(activity);
	}

	/** Frames while the run goes on, up to a limit; returns the last state. */
	public static int run(GumdropBridgeGameActivity activity, int frames)
	{
		for (int i = 0; i < frames && activity.m_gameState == GumdropBridgeGameState.STATE_SIMULATION_RUNNING && !world(activity).m_truckExitedWorld; i++)
		{
			frame(activity);
		}
		return activity.m_gameState;
	}

	/** One event with a finger at each (x, y) pair, in display units. */
	public static MotionEvent event(int action, float... xy)
	{
		// An odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids match their index (0, 1, ...), so the index put into a pointer action's
			// bits also names that pointer's id.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Meta state, buttons, device, edge flags, source and flags are 0; x and y precision are
		// 1.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	public static void fingers(FCPhysicsActivity2D activity, int action, float... xy)
	{
		MotionEvent event = event(action, xy);
		activity.dispatchTouchEvent(event);
		// The event is recycled right after dispatch, so the activity must not keep it.
		event.recycle();
	}

	public static void touch(FCPhysicsActivity2D activity, int action, float worldX, float worldY)
	{
		FCPhysicsViewport2D viewport = activity.m_gameViewport;
		// The conversion uses the viewport's current pan and zoom, so after panning the same world
		// point maps to a different display point.
		fingers(activity, action, viewport.getDisplayXFromWorldX(worldX), viewport.getDisplayYFromWorldY(worldY));
	}

	public static void drag(FCPhysicsActivity2D activity, float x1, float y1, float x2, float y2)
	{
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		// Four moves at quarter steps, e.g. x from 404 to 600 passes 453, 502, 551 and 600.
		for (int i = 1; i <= 4; i++)
		{
			touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
		drain(activity);
	}

	public static void tap(FCPhysicsActivity2D activity, float x, float y)
	{
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		drain(activity);
	}

	/** A player can only press a button that is on screen and enabled. */
	public static void press(FCPhysicsActivity2D activity, int id)
	{
		View button = activity.findViewById(id);
		// On failure the message is the button's resource entry name.
		assertTrue(activity.getResources().getResourceEntryName(id), shown(button) && button.isEnabled());
		button.performClick();
		drain(activity);
	}

	private static boolean shown(View v)
	{
		// Walks up the parents, so a visible view inside a hidden or gone parent counts as not
		// shown; the walk stops at the first parent that is not a View.
		for (; v != null; v = (v.getParent() instanceof View) ? (View)v.getParent() : null)
		{
			if (v.getVisibility() != View.VISIBLE)
			{
				return false;
			}
		}
		return true;
	}

	/** The options menu as the activity builds and prepares it when the player opens it. */
	public static Menu menu(Activity activity)
	{
		// A new menu is built on each call, so its items reflect the activity's state at that
		// moment.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Chooses an enabled menu item, then the button of the dialog that it opens. */
	public static void choose(FCPhysicsActivity2D activity, int itemId, int dialogButton)
	{
		MenuItem item = menu(activity).findItem(itemId);
		assertTrue(item.isEnabled());
		activity.onOptionsItemSelected(item);
		// Assumes the item opened a dialog; the latest one shown is taken to be it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		drain(activity);
	}

	public static String budget(FCPhysicsActivity2D activity)
	{
		return ((TextView)activity.findViewById(R.id.gameHUDResourceTextView)).getText().toString();
	}

	public static GumdropBridgeGameWorld world(FCPhysicsActivity2D activity)
	{
		return (GumdropBridgeGameWorld)activity.m_gameWorld;
	}
}
