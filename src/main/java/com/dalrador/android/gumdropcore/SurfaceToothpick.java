/*
 * A rectangular physics body used as a surface toothpick, meant to be pinned to gumdrops by up to
 * two SurfaceToothpickJointObjects. Physical properties come from the game world's supply methods
 * and constants. The joints report their forces through the two update methods. Each of those
 * stores the force here and copies it into the drawable, whose draw reads it to pick the stress
 * tint.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcphysics2d.gameobjects.FCRectBodyObject;
import com.dalrador.android.gumdropcore.geometry.SurfaceToothpickLine;

public class SurfaceToothpick
 extends FCRectBodyObject
{
	//Joints
	public SurfaceToothpickJointObject m_jointOne;
	/**
	 * Null until assigned from outside. SurfaceToothpickJointObject compares against these to
	 * decide which slot a force belongs to.
	 */
	public SurfaceToothpickJointObject m_jointTwo;
	
	//Current joint forces
	public float m_jointOneForce;
	public float m_jointTwoForce;
	
	public float m_resourceCost;
	/**
	 * Peak joint force. SurfaceToothpickJointObject writes it directly, not this class.
	 */
	public float m_maxForce;
	
	//Collision lines
	public SurfaceToothpickLine m_collisionLineOne;
	public SurfaceToothpickLine m_collisionLineTwo;
	
	//--------------------------------------------------------------------------------
	public SurfaceToothpick(int dbID
	, GumdropGameWorld gameWorld
	, int centerX, int centerY
	, int w, int h
	, float rotationAngle
	, float resourceCost
	, SurfaceToothpickDrawable drawable)
	{
		super(dbID, 2
			, GumdropGameWorld.PIECE_TYPE_TOOTHPICK
			, 0
			, centerX, centerY, rotationAngle
			, w, h
			, true
			, gameWorld.supplyToothpickDensity()
			, GumdropGameWorld.TOOTHPICK_RESTITUTION, GumdropGameWorld.TOOTHPICK_FRICTION
			, GumdropGameWorld.TOOTHPICK_LINEAR_DAMPING, GumdropGameWorld.TOOTHPICK_ANGULAR_DAMPING
			, GumdropGameWorld.TOOTHPICK_IS_BULLET
			, gameWorld.supplyToothpickGravityScale()
			, GumdropGameWorld.COLLISION_CATEGORY_TOOTHPICK
			, gameWorld.supplyToothpickCollisionMask()
			, drawable);
		
		m_jointOne = null;
		m_jointTwo = null;
		m_jointOneForce = 0.0f;
		m_jointTwoForce = 0.0f;
		
		m_resourceCost = resourceCost;
		
		m_maxForce = 0.0f;
		
		m_collisionLineOne = null;
		m_collisionLineTwo = null;
	}
	//--------------------------------------------------------------------------------
	public void updateJointOneForce(float force)
	{
		// The cast requires m_drawable to be a SurfaceToothpickDrawable. The drawable's field is
		// written directly because both classes share this package.
		m_jointOneForce = force;
		((SurfaceToothpickDrawable) m_drawable).m_jointOneForce = force;
	}
	//--------------------------------------------------------------------------------
	public void updateJointTwoForce(float force)
	{
		m_jointTwoForce = force;
		((SurfaceToothpickDrawable) m_drawable).m_jointTwoForce = force;
	}
	//--------------------------------------------------------------------------------
}
