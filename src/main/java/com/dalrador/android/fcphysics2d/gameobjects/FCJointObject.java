/*
 * Base for joints between two bodies: it holds the bodies, an optional drawable, the last reported
 * force and the creation flags. reset always destroys and recreates the world joint, then sets the
 * force back to zero. updateCurrentForce and setDestroyed copy their values into the drawable when
 * one is present, so the drawing stays in step with the joint.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsJointDrawable2D;

public abstract class FCJointObject extends FCPhysicsObject
{
	public static final int SUBTYPE_JOINT_DISTANCE	= 1;
	public static final int SUBTYPE_JOINT_REVOLUTE	= 2;
	public static final int SUBTYPE_JOINT_WELD		= 3;
	
	public FCBodyObject m_bodyOne;
	public FCBodyObject m_bodyTwo;
	public FCPhysicsJointDrawable2D m_drawable;
	
	/**
	 * The last force given to updateCurrentForce; reset sets it back to 0.
	 */
	public float m_currentForce;
	
	public boolean m_b2CollideConnected;
	public boolean m_b2ReportForce;
	public float m_b2BreakForce;
	
	public FCJointObject(int id, int fcJointSubtype, int pieceType, int pieceSubtype, FCBodyObject bodyOne, FCBodyObject bodyTwo,
			boolean isPersistent, boolean collideConnected, float breakForce, boolean reportForce,
			FCPhysicsJointDrawable2D jointDrawable)
	{
		super(id, pieceType, pieceSubtype, FCGameObject2D.TYPE_JOINT, fcJointSubtype, isPersistent);
		
		m_bodyOne = bodyOne;
		m_bodyTwo = bodyTwo;
		m_drawable = null;
		m_currentForce = 0.0f;
		
		// set drawable
		m_drawable = jointDrawable;
		
		// set properties
		m_b2CollideConnected = collideConnected;
		m_b2ReportForce = reportForce;
		m_b2BreakForce = breakForce;
	}
	
	/**
	 * A convenience constructor for a joint with no drawable.
	 */
	public FCJointObject(int id, int fcJointSubtype, int pieceType, int pieceSubtype, FCBodyObject bodyOne, FCBodyObject bodyTwo,
			boolean isPersistent, boolean collideConnected, float breakForce, boolean reportForce)
	{
		this(id, fcJointSubtype, pieceType, pieceSubtype, bodyOne, bodyTwo, isPersistent, collideConnected,
				breakForce, reportForce, null);
	}
	
	public void updateCurrentForce(float force)
	{
		// The force is stored even when there is no drawable to update.
		m_currentForce = force;
		
		// update drawable (if we're managing a drawable)
		if(m_drawable != null)
		{
			m_drawable.m_currentForce = force;
		}
	}
	
	public void setDestroyed(boolean isDestroyed)
	{
		super.setDestroyed(isDestroyed);

		if(m_drawable != null)
		{
			m_drawable.m_isDestroyed = isDestroyed;
		}
	}
	
	public void reset(FCPhysicsWorld2D gameWorld)
	{
		// destroy and recreate
		b2Reset(gameWorld);

		// reset current force
		updateCurrentForce(0.0f);
	}
	
	public void b2Reset(FCPhysicsWorld2D gameWorld)
	{
		// Unlike the body version, this calls b2Destroy unconditionally and relies on b2Destroy's
		// own live check.
		b2Destroy(gameWorld);
		b2Create(gameWorld);
	}
	
	public void b2Destroy(FCPhysicsWorld2D gameWorld)
	{
		// The world is asked to remove the joint only while it is live; the flag ends true either
		// way.
		if(!m_isDestroyed)
		{
			gameWorld.b2DestroyJoint(m_id);
		}
		setDestroyed(true);
	}
}
