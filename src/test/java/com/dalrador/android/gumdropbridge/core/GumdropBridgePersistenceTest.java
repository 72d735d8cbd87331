/*
 * Checks GumdropBridgePersistence against Robolectric's application, whose storage starts empty
 * for each test. It checks the defaults a fresh install reads and that unlocking one level never
 * locks another.
 */
package com.dalrador.android.gumdropbridge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgePersistenceTest {
	private final Context m_context = RuntimeEnvironment.getApplication();

	@Test
	public void freshInstallDefaults() {
		// Level 0 counts as unlocked without any write, and level 1 does not.
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(m_context, 0));
		assertFalse(GumdropBridgePersistence.getLevelUnlocked(m_context, 1));
		assertTrue(GumdropBridgePersistence.getSoundEnabled(m_context));
		assertTrue(GumdropBridgePersistence.getShowRatingsRequest(m_context));
		assertTrue(GumdropBridgePersistence.getShowPauseOnBreakTip(m_context));
		// The tutorial step starts at 1, not 0.
		assertEquals(1, GumdropBridgePersistence.getTutorialStep(m_context));
		assertEquals(0, GumdropBridgePersistence.getMostRecentlyPlayedLevel(m_context));
		assertNull(GumdropBridgePersistence.getLocalHighScore(m_context, 1));
		assertNull(GumdropBridgePersistence.getSavedState(m_context, 1, 0));
		assertFalse(GumdropBridgePersistence.doesUserHaveHighScores(m_context));
	}

	@Test
	public void unlockingAnEarlierLevelNeverLocksLaterOnes() {
		// Unlocking 5 and then 2 keeps 5 open, and 6 stays locked, so unlocking a level opens
		// nothing beyond it.
		GumdropBridgePersistence.unlockLevel(m_context, 5);
		GumdropBridgePersistence.unlockLevel(m_context, 2);
		assertTrue(GumdropBridgePersistence.getLevelUnlocked(m_context, 5));
		assertFalse(GumdropBridgePersistence.getLevelUnlocked(m_context, 6));
	}
}
