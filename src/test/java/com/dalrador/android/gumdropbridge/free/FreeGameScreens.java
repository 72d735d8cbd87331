package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Starts a free game screen and waits, running the main looper, until its game thread has a level loaded;
 * pauseAll stops the game threads again.
 */
class FreeGameScreens
{
	private static final ArrayList<ActivityController<?>> s_started = new ArrayList<ActivityController<?>>();

	static <T extends GumdropBridgeGameActivity> T start(Class<T> activityClass, Intent intent)
	{
		intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		s_started.add(controller);
		T activity = controller.get();
		waitForLevel(activity, intent.getIntExtra("LevelId", 0));
		return activity;
	}

	static void pauseAll()
	{
		for (ActivityController<?> controller : s_started)
		{
			controller.pause();
		}
		s_started.clear();
	}

	static void waitForLevel(GumdropBridgeGameActivity activity, int levelId)
	{
		long end = System.currentTimeMillis() + 20000;
		// The world is read before the flag: a new world with the flag set has finished loading.
		GumdropBridgeGameWorld world;
		while (!((world = (GumdropBridgeGameWorld)activity.m_gameWorld) != null && world.m_levelId == levelId && activity.isWorldLoaded()))
		{
			assertTrue("level " + levelId + " did not load", System.currentTimeMillis() < end);
			idle();
		}
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		try { Thread.sleep(20); } catch (InterruptedException e) {}
	}

	static String nextStartedClass(Activity activity)
	{
		Intent started = shadowOf(activity).getNextStartedActivity();
		return (started == null) ? null : started.getComponent().getClassName();
	}
}
