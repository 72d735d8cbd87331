/*
 * Robolectric tests that drive the game screen through its play, pause, pause-on-break and stop
 * controls, mostly on level 1, and check the truck, the world and the sound pool after each step.
 * Each test opens the activity with the statically imported GameScreen helpers, reads the
 * GumdropBridgeGameWorld through world(), and advances the simulation with run or frame. Private
 * fields that the activity does not expose, such as a drawable's highlight flag or the sound
 * manager's SoundPool, are read by reflection through field(). Stop is the same play button
 * pressed a second time, and it resets the truck, the coin count and the collected pickups to
 * their state before the run.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import com.dalrador.android.fcgeneral.FCSoundManager;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.gumdropbridge.core.Coin;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameState;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeSoundManager;
import com.dalrador.android.gumdropbridge.core.PickUp;
import com.dalrador.android.gumdropbridge.core.R;
import com.dalrador.android.gumdropbridge.core.SpeedPowerUp;
import com.dalrador.android.gumdropbridge.core.WeightPowerUp;
import com.dalrador.android.gumdropcore.SurfaceToothpickJointObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Running the truck from the game screen; level 1 has no tip here. */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameActivityRunTest
{
	/**
	 * Robolectric gives each test fresh preferences, so both tip flags are written false before
	 * every test rather than once for the class.
	 */
	@Before
	public void noTips()
	{
		GumdropBridgePersistence.writeShowPauseOnBreakTip(RuntimeEnvironment.getApplication(), false);
		GumdropBridgePersistence.writeShowWeightBoosterTip(RuntimeEnvironment.getApplication(), false);
	}

	/** Level 1's deck of three surface pieces with nothing under it. */
	private static void unbracedDeck(GumdropBridgeGameActivity activity)
	{
		// Three drags, each 100 units long and end to end along y = 600, so that each piece starts
		// where the previous one ended.
		drag(activity, 600, 600, 700, 600);
		drag(activity, 700, 600, 800, 600);
		drag(activity, 800, 600, 900, 600);
	}

	/**
	 * Reads a field by name even when it is private or declared on a superclass, because
	 * getDeclaredField only looks at the exact class it is called on.
	 */
	private static Object field(Object object, String name) throws Exception
	{
		// The loop has no stop condition: it ends by returning the value or by rethrowing once
		// Object has been searched without finding the field.
		for (Class<?> c = object.getClass(); ; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			}
			catch (NoSuchFieldException e)
			{
				// Missing fields on subclasses are skipped; only a miss on Object means that no
				// class in the chain declares the name.
				if (c == Object.class) throw e;
			}
		}
	}

	@Test
	public void playRunsPauseFreezesAndStopResets()
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get();
		GumdropBridgeGameWorld w = world(a);
		// The spawn position is taken before Play so that the asserts after Stop can compare
		// against it exactly.
		int spawnX = w.m_deliveryTruck.m_centerX, spawnY = w.m_deliveryTruck.m_centerY;
		press(a, R.id.gameHUDPlayButton);
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_RUNNING, a.m_gameState);
		assertEquals(View.VISIBLE, a.findViewById(R.id.gameHUDPauseButton).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gameHUDToolMenu).getVisibility());
		run(a, 40);
		int x = w.m_deliveryTruck.m_centerX;
		// After 40 frames the truck must have moved more than 20 units to the right of where it
		// spawned.
		assertTrue(x > spawnX + 20);

		press(a, R.id.gameHUDPauseButton);
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, a.m_gameState);
		// Two frames while paused must leave the truck's x exactly where it was.
		frame(a);
		frame(a);
		assertEquals(x, w.m_deliveryTruck.m_centerX);
		press(a, R.id.gameHUDPauseButton);
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_RUNNING, a.m_gameState);
		run(a, 2);
		assertTrue(w.m_deliveryTruck.m_centerX > x);

		press(a, R.id.gameHUDPlayButton); // now Stop
		assertEquals(GumdropBridgeGameState.STATE_CONSTRUCTING, a.m_gameState);
		assertEquals(spawnX, w.m_deliveryTruck.m_centerX);
		assertEquals(spawnY, w.m_deliveryTruck.m_centerY);
		assertEquals(View.VISIBLE, a.findViewById(R.id.gameHUDToolMenu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gameHUDPauseButton).getVisibility());
	}

	@Test
	public void pauseOnBreakStopsAtTheFirstBreakAndHighlightsIt() throws Exception
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get();
		GumdropBridgeGameWorld w = world(a);
		unbracedDeck(a);
		press(a, R.id.gameHUDPlayButton);
		press(a, R.id.gameHUDPauseOnBreakButton);
		// The result of run is compared with a game state, so the 600 frames must end in the
		// paused state, which pause-on-break sets at the first broken joint.
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_PAUSED, run(a, 600));
		assertTrue(w.m_pausedOnBreak);
		// The first pending break is cast to a surface toothpick joint, and its second body's
		// drawable holds the private m_isHighlighted flag.
		FCJointObject broken = w.m_pendingBrokenJoints.get(0).m_joint;
		Object drawable = ((SurfaceToothpickJointObject)broken).m_bodyTwo.m_drawable;
		assertEquals(true, field(drawable, "m_isHighlighted"));
		int x = w.m_deliveryTruck.m_centerX;
		frame(a);
		assertEquals(x, w.m_deliveryTruck.m_centerX);

		press(a, R.id.gameHUDPauseButton); // unpause
		// One frame is needed after unpausing before the highlight is cleared and the run state is
		// checked.
		frame(a);
		assertEquals(GumdropBridgeGameState.STATE_SIMULATION_RUNNING, a.m_gameState);
		assertEquals(false, field(drawable, "m_isHighlighted"));
	}

	private static SoundPool pool(GumdropBridgeGameActivity activity) throws Exception
	{
		return (SoundPool)field(activity.m_soundManager, "m_soundPool");
	}

	/**
	 * True if any one of the given resources was played on the current pool, so a sound with
	 * several random variants counts whichever variant was picked; with no ids it returns false.
	 */
	private static boolean played(GumdropBridgeGameActivity activity, int... resourceIds) throws Exception
	{
		boolean played = false;
		for (int id : resourceIds)
		{
			played |= shadowOf(pool(activity)).wasResourcePlayed(id);
		}
		return played;
	}

	@Test
	public void soundsAreAskedForWhileSoundIsOn() throws Exception
	{
		ActivityController<GumdropBridgeGameActivity> controller = open(GumdropBridgeGameActivity.class, 1);
		// The controller is resumed here, unlike in the other tests, and the sound manager is
		// checked through it.
		resume(controller);
		GumdropBridgeGameActivity a = controller.get();
		Thread.sleep(GumdropBridgeSoundManager.MINIMUM_COLLISION_SEPARATION_TIME); // frames here take less than real time
		press(a, R.id.gameHUDPlayButton); // no bridge: the truck falls, honks and hits the far wall
		assertTrue(((GumdropBridgeSoundManager)a.m_soundManager).isTruckPlaying());
		run(a, 600);
		assertTrue(played(a, R.raw.truck_horn_single, R.raw.truck_horn_double, R.raw.truck_horn_triple));
		assertTrue(played(a, R.raw.ground_collision_1, R.raw.ground_collision_2, R.raw.ground_collision_3, R.raw.ground_collision_4));
		SoundPool first = pool(a);
		press(a, R.id.gameHUDPlayButton);
		assertFalse(((GumdropBridgeSoundManager)a.m_soundManager).isTruckPlaying());
		while (pool(a) == first)
		{
			Thread.sleep(5); // Stop rebuilds the sound pool in the background
		}
		unbracedDeck(a);
		press(a, R.id.gameHUDPlayButton);
		run(a, 600);
		assertTrue(played(a, R.raw.snap_1, R.raw.snap_2, R.raw.snap_3, R.raw.snap_4, R.raw.snap_5, R.raw.snap_6));

		// Turning sound off only takes effect after pause and resume, and clearPlayed then empties
		// the record on the current pool so earlier snaps cannot satisfy the final assert.
		GumdropBridgePersistence.writeSoundEnabled(a, false);
		controller.pause();
		resume(controller);
		shadowOf(pool(a)).clearPlayed();
		press(a, R.id.gameHUDPlayButton);
		assertFalse(((GumdropBridgeSoundManager)a.m_soundManager).isTruckPlaying());
		run(a, 600);
		assertFalse(played(a, R.raw.snap_1, R.raw.snap_2, R.raw.snap_3, R.raw.snap_4, R.raw.snap_5, R.raw.snap_6, R.raw.coin_pickup));
	}

	/**
	 * Returns the first world object of the given pickup type, or fails the test if there is none.
	 */
	private static <T extends PickUp> T pickUp(GumdropBridgeGameWorld world, Class<T> type)
	{
		for (FCGameObject2D object : world.m_gameObjects)
		{
			if (type.isInstance(object)) return type.cast(object);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void theTruckCollectsCoinsAndPowerUps()
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 1).get(); // the coin hangs over the gap
		GumdropBridgeGameWorld w = world(a);
		press(a, R.id.gameHUDPlayButton);
		run(a, 600);
		assertEquals(1, w.m_numCoinsCollected);
		assertTrue(pickUp(w, Coin.class).m_isDestroyed);
		press(a, R.id.gameHUDPlayButton); // Stop puts it back
		assertEquals(0, w.m_numCoinsCollected);
		assertFalse(pickUp(w, Coin.class).m_isDestroyed);

		a = open(GumdropBridgeGameActivity.class, 6).get(); // a speed pickup on the way
		w = world(a);
		press(a, R.id.gameHUDPlayButton);
		run(a, 600);
		assertTrue(pickUp(w, SpeedPowerUp.class).m_isDestroyed);
		// With a delta of 0, the truck's speed after the pickup must equal the pickup's
		// m_truckSpeed exactly.
		assertEquals(pickUp(w, SpeedPowerUp.class).m_truckSpeed, w.b2GetDeliveryTruckSpeed(w.m_deliveryTruck.m_id), 0f);

		a = open(GumdropBridgeGameActivity.class, 7).get(); // a weight pickup
		press(a, R.id.gameHUDPlayButton);
		run(a, 600);
		assertTrue(pickUp(world(a), WeightPowerUp.class).m_isDestroyed);
	}
}
