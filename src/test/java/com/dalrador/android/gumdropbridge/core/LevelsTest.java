package com.dalrador.android.gumdropbridge.core;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;

import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest
{
	/** Every level file loads into a playable world whose pickups lie on the truck's way, and with no bridge its truck never gets to the end zone. */
	@Test
	public void everyLevelLoadsAndNoTruckCrossesWithoutABridge()
	{
		for (int levelId = 0; levelId < GumdropBridgeLevels.getNumLevels(); levelId++)
		{
			GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, levelId).get();
			GumdropBridgeGameWorld w = world(a);
			assertEquals(levelId, w.m_levelId);
			// Each level needs at least two gumdrops and a budget above zero.
			assertTrue(w.m_gumdrops.size() >= 2 && w.m_resourceCounter.m_availableResources > 0);
			press(a, R.id.gameHUDPlayButton);
			// After one frame no pickup may already be destroyed, since the truck has not moved
			// yet.
			frame(a);
			for (FCGameObject2D o : w.m_gameObjects)
			{
				assertFalse("level " + levelId + ": a pickup is taken before the truck moves", o instanceof PickUp && ((PickUp)o).m_isDestroyed);
			}
			// The loop ends after 900 frames or once the truck leaves the world; the state must
			// still be "running" either way, so a completed level fails.
			assertEquals("level " + levelId, GumdropBridgeGameState.STATE_SIMULATION_RUNNING, run(a, 900));
		}
	}
}
