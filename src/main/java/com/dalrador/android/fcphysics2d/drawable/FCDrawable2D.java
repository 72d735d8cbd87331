package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;

/**
 * Basic interface for all drawable entities in the viewport.
 * 
 *
 */
public interface FCDrawable2D {
	/**
	 * Draw the entity assuming the viewport handles all the scaling and movement.
	 * 
	 * @param canvas
	 *            The canvas to draw this entity as a graphics layer onto.
	 */
	public void draw(Canvas canvas);
}
