package com.dalrador.android.gumdropbridge.core;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.Gumdrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameWorldPhysicsTest {
	GumdropBridgeGameActivity m_activity;
	GumdropBridgeGameWorld m_world;

	@Before
	public void setUp() {
		Intent intent = new Intent().putExtra("LevelId", 1);
		m_activity = Robolectric.buildActivity(GumdropBridgeGameActivity.class, intent).create().get();
		Runnable event;
		while ((event = m_activity.getNextQueuedEvent()) != null) event.run();
		m_world = (GumdropBridgeGameWorld) m_activity.m_gameWorld;
	}

	void run(int frames) {
		for (int i = 0; i < frames; i++) {
			m_world.updateWorldState(m_activity, 17);
			if (i % 10 == 0) System.out.println("t=" + i + " truck " + m_world.m_deliveryTruck.m_centerX + "," + m_world.m_deliveryTruck.m_centerY + " a=" + m_world.m_deliveryTruck.m_rotationAngle + " past=" + m_world.isTruckPastEndZone() + " pending=" + m_world.m_pendingBrokenJoints.size());
		}
	}

	@Test
	public void explore() {
		m_activity.runSimulation();
		run(200);
	}
}
