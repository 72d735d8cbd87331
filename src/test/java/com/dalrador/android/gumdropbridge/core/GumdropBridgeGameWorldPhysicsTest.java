/*
 * Builds bridges on the tutorial level through the world's own methods and steps updateWorldState
 * in 17 ms frames. Helper methods reuse any gumdrop already at the same rounded point, so
 * toothpicks share nodes. run counts the pending broken joints before each step. The tests check
 * truck motion, breaks and their debris and sounds, three pickups, and that stopping resets
 * everything so the next run repeats the last one exactly.
 */
package com.dalrador.android.gumdropbridge.core;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.BrokenToothpick;
import com.dalrador.android.gumdropcore.Gumdrop;
import com.dalrador.android.gumdropcore.SupportToothpick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The truck on the tutorial level (level_0), built by the game activity and stepped frame by frame
 * as its game thread would. The bridges are the tutorial's own scripted ones.
 */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameWorldPhysicsTest {
	/**
	 * This stands in for the world's sound manager: it counts snap sounds and returns 0 instead of
	 * playing them.
	 */
	static class SnapCountingSoundManager extends GumdropBridgeSoundManager {
		int m_snaps;
		SnapCountingSoundManager(Context context) { super(context, 4); }
		@Override public int playToothpickSnap(float volume) { m_snaps++; return 0; }
	}

	GumdropBridgeGameActivity m_activity;
	GumdropBridgeGameWorld m_world;
	SnapCountingSoundManager m_sounds;

	@Before
	public void setUp() {
		// GameScreen.open starts the game activity on level 0, and world returns the world it
		// built.
		m_activity = open(GumdropBridgeGameActivity.class, 0).get();
		m_world = world(m_activity);
		m_sounds = new SnapCountingSoundManager(m_activity);
		// The counting manager is set after the activity has built the world, so it replaces the
		// manager the world was given.
		m_world.m_soundManager = m_sounds;
	}

	/**
	 * Reuses a gumdrop whose centre matches the rounded point, whether a level anchor or one added
	 * earlier, so shared endpoints join instead of overlapping. Otherwise it adds a new gumdrop.
	 */
	Gumdrop gumdrop(float x, float y) {
		for (Gumdrop g : m_world.m_gumdrops) if (g.m_centerX == Math.round(x) && g.m_centerY == Math.round(y)) return g;
		return m_world.addGumdrop(x, y, 20f, false);
	}

	/**
	 * Joins consecutive x,y points. The i + 3 bound makes sure a next point exists, so 10 values
	 * give 4 toothpicks.
	 */
	void surface(float... xy) {
		for (int i = 0; i + 3 < xy.length; i += 2) m_world.addSurfaceToothpick(gumdrop(xy[i], xy[i + 1]), gumdrop(xy[i + 2], xy[i + 3]), 0f);
	}

	void support(float x1, float y1, float x2, float y2) {
		m_world.addSupportToothpick(gumdrop(x1, y1), gumdrop(x2, y2), 0f);
	}

	// The tutorial's raised deck with its first five supports ("we'll need more support").
	void buildRaisedBridge() {
		// Five points give four deck toothpicks, whose inner points sit above the two ends.
		surface(404, 509, 500, 490, 597, 490, 693, 490, 790, 509);
		support(404, 598, 500, 490); support(500, 490, 597, 375); support(597, 375, 597, 490); support(597, 375, 693, 490); support(693, 490, 790, 598);
	}

	// The tutorial's final bridge: the raised deck with all eleven supports.
	void buildBracedBridge() {
		buildRaisedBridge();
		// Six more supports on top of the first five make eleven in all.
		support(404, 509, 452, 430); support(452, 430, 500, 490); support(452, 430, 597, 375); support(597, 375, 741, 430); support(741, 430, 693, 490); support(741, 430, 790, 509);
	}

	// Steps up to maxFrames frames of 17 ms; returns the number of joints that broke.
	int run(int maxFrames) {
		int breaks = 0;
		for (int i = 0; i < maxFrames && !m_world.m_truckExitedWorld && !m_world.isTruckPastEndZone(); i++) {
			breaks += m_world.m_pendingBrokenJoints.size();
			m_world.updateWorldState(m_activity, 17);
		}
		return breaks;
	}

	int countBrokenToothpicks() {
		int count = 0;
		for (FCGameObject2D o : m_world.m_gameObjects) if (o instanceof BrokenToothpick) count++;
		return count;
	}

	@Test
	public void truckDrivesForwardAndFallsThroughGapWithoutBridge() {
		DeliveryTruck truck = m_world.m_deliveryTruck;
		int startX = truck.m_centerX, startY = truck.m_centerY;
		// The truck moves only after runSimulation.
		m_activity.runSimulation();
		run(10);
		// After 10 frames the truck is more than 3 px ahead while its height stays within 2 px: it
		// is driving on flat ground.
		assertTrue(truck.m_centerX > startX + 3);
		assertEquals(startY, truck.m_centerY, 2);
		run(600);
		assertTrue(m_world.m_truckExitedWorld);
		assertTrue(truck.m_centerY > m_world.m_worldHeight);
		// Falling out of the world is not a pass, even though the truck moved right.
		assertFalse(m_world.isTruckPastEndZone());
	}

	@Test
	public void bracedBridgeCarriesTruckPastEndZoneAndCollectsCoin() {
		buildBracedBridge();
		m_activity.runSimulation();
		// The braced bridge holds with no breaks over the whole run.
		assertEquals(0, run(600));
		assertTrue(m_world.isTruckPastEndZone());
		assertFalse(m_world.m_truckExitedWorld);
		assertTrue(m_world.isLevelComplete());
	}

	@Test
	public void unbracedDeckBreaksAndTruckFalls() {
		// A flat deck with no supports at all.
		surface(404, 509, 500, 509, 597, 509, 693, 509, 790, 509);
		m_activity.runSimulation();
		assertTrue(run(600) > 0);
		assertTrue(m_world.m_truckExitedWorld);
		assertTrue(m_sounds.m_snaps > 0);
	}

	@Test
	public void brokenSupportToothpickFliesApartInTwoPieces() {
		buildRaisedBridge();
		// The loop below steps until the first joint breaks, or until the truck reaches x 790, the
		// deck's right end, so a bridge that never breaks cannot loop forever.
		m_activity.runSimulation();
		while (m_world.m_pendingBrokenJoints.isEmpty() && m_world.m_deliveryTruck.m_centerX < 790) m_world.updateWorldState(m_activity, 17);
		// The cast assumes the first joint to break is a support toothpick.
		SupportToothpick broken = (SupportToothpick) m_world.m_pendingBrokenJoints.get(0).m_joint;
		// The break is handled in this next update: the joint is destroyed, two BrokenToothpick
		// objects appear, and one snap plays.
		m_world.updateWorldState(m_activity, 17);
		assertTrue(broken.m_isDestroyed);
		assertEquals(2, countBrokenToothpicks());
		assertEquals(1, m_sounds.m_snaps);
		BrokenToothpick piece = null;
		for (FCGameObject2D o : m_world.m_gameObjects) if (o instanceof BrokenToothpick) piece = (BrokenToothpick) o;
		int pieceY = piece.m_centerY;
		// About 340 ms later the piece's y has grown, so it is falling.
		for (int i = 0; i < 20; i++) m_world.updateWorldState(m_activity, 17);
		assertTrue(piece.m_centerY > pieceY);
	}

	@Test
	public void weightPickUpMakesTheTruckBreakTheBracedBridge() {
		buildBracedBridge();
		// A weight pickup on the truck's path. The same braced bridge that held in the earlier
		// test must now break.
		m_world.addWeightPowerUp(400, 440, 15, 3f, m_activity);
		// The pickup is the most recently added game object.
		WeightPowerUp weight = (WeightPowerUp) m_world.getGameObject(m_world.getNumGameObjects() - 1);
		m_activity.runSimulation();
		assertTrue(run(600) > 0);
		assertTrue(weight.m_isDestroyed);
	}

	@Test
	public void jumpPickUpThrowsTheTruckUp() {
		// After a jump pickup, the physics velocity in y is positive as the truck rises, while its
		// screen y gets smaller.
		m_world.addJumpPowerUp(400, 440, 15, 0f, 3f, m_activity);
		int startY = m_world.m_deliveryTruck.m_centerY;
		m_activity.runSimulation();
		run(2);
		assertTrue(m_world.b2GetDeliveryTruckVelocityY(m_world.m_deliveryTruck.m_id) > 2f);
		run(10);
		assertTrue(m_world.m_deliveryTruck.m_centerY < startY - 20);
	}

	@Test
	public void speedPickUpSpeedsTheTruckUp() {
		buildBracedBridge();
		// This pickup sits at x 850, past the deck's right end at 790, so the truck reaches it
		// after crossing.
		m_world.addSpeedPowerUp(850, 440, 15, 8f, m_activity);
		int truckId = m_world.m_deliveryTruck.m_id;
		m_activity.runSimulation();
		run(600);
		assertEquals(8f, m_world.b2GetDeliveryTruckSpeed(truckId), 0f);
		float vxAtEndZone = m_world.b2GetDeliveryTruckVelocityX(truckId);
		assertTrue(vxAtEndZone > 3f); // the level's own speed is 2
	}

	@Test
	public void stopResetsToSpawnStateAndNextPlayIsTheSame() {
		buildRaisedBridge();
		DeliveryTruck truck = m_world.m_deliveryTruck;
		int spawnX = truck.m_centerX, spawnY = truck.m_centerY;
		m_activity.runSimulation();
		int breaks = run(600);
		int endX = truck.m_centerX, endY = truck.m_centerY, coins = m_world.m_numCoinsCollected;
		assertTrue(breaks > 0);
		// Stopping must put the truck back at its spawn point, remove debris, zero the coins and
		// restore every support. The second run then gives the same breaks, end point and coins.
		m_activity.stopSimulation();
		assertEquals(spawnX, truck.m_centerX);
		assertEquals(spawnY, truck.m_centerY);
		assertEquals(0, countBrokenToothpicks());
		assertEquals(0, m_world.m_numCoinsCollected);
		for (FCGameObject2D o : m_world.m_gameObjects) if (o instanceof SupportToothpick) assertFalse(((SupportToothpick) o).m_isDestroyed);
		m_activity.runSimulation();
		assertEquals(breaks, run(600));
		assertEquals(endX, truck.m_centerX);
		assertEquals(endY, truck.m_centerY);
		assertEquals(coins, m_world.m_numCoinsCollected);
	}
}
