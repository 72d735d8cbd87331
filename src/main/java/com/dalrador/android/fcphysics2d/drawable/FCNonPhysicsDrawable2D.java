package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;

/**
 * An extension to drawables which do not have an associated physics object.
 * 
 *
 */
public class FCNonPhysicsDrawable2D implements FCDrawable2D {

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
