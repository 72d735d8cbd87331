package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dalrador.android.fcgeneral.FCGameClock;

/**
 * A physics body drawable timed by a game clock.
 * 
 *
 */
public class FCTimedObjectDrawable extends FCPhysicsBodyDrawable2D {

	// Class fields.
	long m_startTime; // Game clock elapsed time when this drawable was created.
	long m_elapsedTime; // how much elapsed time has passed for animation effects.
	FCGameClock m_gameClock;

	/**
	 * @param id
	 *            The ID of the body in the Box2D world.
	 * @param drawable
	 *            The drawable or animation frame that will be drawn at this entity's location.
	 * @param gameClock
	 *            Game clock that this object is timed by.
	 */
	public FCTimedObjectDrawable(int id, Drawable drawable, FCGameClock gameClock) {
		super(id, drawable);
		m_gameClock = gameClock;
		// Uses the same clock reading as the effect drawable, so both timed types measure from
		// their creation.
		m_startTime = gameClock.m_elapsedTime;
		m_elapsedTime = 0;
	}

	/**
	 * Draw the entity assuming the viewport handles all the scaling and movement.
	 * 
	 * @param canvas
	 *            The canvas to draw this entity as a graphics layer onto.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Drawing is left to the parent, so destroyed objects are skipped and rotation is applied
		// there.
		super.draw(canvas);
	}
}
