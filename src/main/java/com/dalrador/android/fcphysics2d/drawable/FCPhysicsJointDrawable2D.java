package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;

/**
 * An extension to drawables which have an associated physics joint.
 * 
 *
 */
public class FCPhysicsJointDrawable2D extends FCPhysicsDrawable2D implements FCDrawable2D {
	// Class members.
	public float m_currentForce;

	/**
	 * Create a basic drawable with all required members set.
	 * 
	 * @param jointId
	 *            The ID of the joint in the Box2D world.
	 */
	public FCPhysicsJointDrawable2D(int jointId) {
		// The joint ID is stored in the shared m_id field, so body and joint drawables share one
		// ID field.
		super(jointId);
	}

	/**
	 * Draw the entity assuming the viewport and parent class handles all the scaling and movement. Does nothing by
	 * default.
	 * 
	 * @param canvas
	 *            The canvas to draw this entity as a graphics layer onto.
	 */
	@Override
	public void draw(Canvas canvas) {

	}
}
