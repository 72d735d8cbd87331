package com.dalrador.android.fcphysics2d.drawable;

import com.dalrador.android.fcgeneral.FCGameClock;

/**
 * A drawable without an associated physics object, timed by a game clock.
 * 
 *
 */
public class FCTimedEffectDrawable extends FCNonPhysicsDrawable2D {

	// Class fields.
	long m_startTime; // Game clock elapsed time when this drawable was created.
	long m_elapsedTime; // how much elapsed time has passed for animation effects.
	FCGameClock m_gameClock;

	/**
	 * @param gameClock
	 *            Game clock that this object is timed by.
	 */
	public FCTimedEffectDrawable(FCGameClock gameClock) {
		m_gameClock = gameClock;
		// Start time is read from the clock once; the elapsed time starts at zero and nothing in
		// this class updates it.
		m_startTime = gameClock.m_elapsedTime;
		m_elapsedTime = 0;
	}
}
