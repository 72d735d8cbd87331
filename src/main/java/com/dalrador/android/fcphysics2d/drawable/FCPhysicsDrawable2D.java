package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;

/**
 * The base class for all drawable objects that are bound to physics objects.
 * 
 *
 */
public abstract class FCPhysicsDrawable2D implements FCDrawable2D {
	// Class members.
	public int m_id;
	/**
	 * Subclasses check this flag before drawing; no method here sets it to true.
	 */
	public boolean m_isDestroyed;

	/**
	 * Create a basic drawable entity with all required members set.
	 * 
	 * @param id
	 *            The unique ID of this drawable.
	 */
	public FCPhysicsDrawable2D(int id) {
		m_id = id;
		m_isDestroyed = false;
	}

	/**
	 * Draw the entity assuming the viewport handles all the scaling and movement. Does nothing by default.
	 * 
	 * @param canvas
	 *            The canvas to draw this entity as a graphics layer onto.
	 */
	@Override
	public void draw(Canvas canvas) {

	}
}
