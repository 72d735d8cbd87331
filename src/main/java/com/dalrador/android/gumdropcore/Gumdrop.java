/*
 * Builds a gumdrop as a physics circle tuned by the game world's gumdrop density, gravity scale
 * and collision mask. It adds game state that the body lacks: whether it is an anchor, the joints
 * attached to it, and a collision circle.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCCircleBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.gumdropcore.geometry.GumdropCircle;

import java.util.ArrayList;

public class Gumdrop extends FCCircleBodyObject
{
	public boolean m_isAnchor;

	public ArrayList<FCJointObject> m_joints;

	/**
	 * Starts null, so code that reads it must allow for null.
	 */
	public GumdropCircle m_collisionCircle;

	public Gumdrop(
		int id, GumdropGameWorld gameWorld, int centerX, int centerY,
		int radius, float rotationAngle,
		boolean isAnchor, FCPhysicsBodyDrawable2D drawable)
	{
		super(
			id, 2, GumdropGameWorld.PIECE_TYPE_GUMDROP,
			0, centerX, centerY, 0.0f,
			radius, true, gameWorld.supplyGumdropDensity(), GumdropGameWorld.GUMDROP_RESTITUTION, GumdropGameWorld.GUMDROP_FRICTION,
			GumdropGameWorld.GUMDROP_LINEAR_DAMPING, GumdropGameWorld.GUMDROP_ANGULAR_DAMPING, GumdropGameWorld.GUMDROP_IS_BULLET,
			gameWorld.supplyGumdropGravityScale(),
			GumdropGameWorld.COLLISION_CATEGORY_GUMDROP,
			gameWorld.supplyGumdropCollisionMask(), drawable);

		m_isAnchor = isAnchor;

		// Each gumdrop gets its own list, which starts empty.
		m_joints = new ArrayList<FCJointObject>();

		m_collisionCircle = null;
	}
}
