/*
 * Holds a revolute joint between two bodies: an anchor point in world coordinates plus optional
 * motor and limit settings. b2Create adds the joint to the physics world using the two bodies'
 * ids. It then applies the motor settings, then the limits, and finally clears the destroyed flag.
 * The anchor point also serves as the joint's sort position through getSortableX and getSortableY.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsJointDrawable2D;

public class FCRevoluteJointObject extends FCJointObject
{
	/**
	 * Anchor point as given, in world coordinates. It is both sent to the world and used as the
	 * sort position.
	 */
	protected float m_b2PositionX;
	protected float m_b2PositionY;
	
	/**
	 * Speed and torque are sent only when the motor is enabled.
	 */
	protected boolean m_b2MotorEnabled;
	protected float m_b2MotorSpeed;
	protected float m_b2MaxMotorTorque;
	
	/**
	 * The lower and upper limits are sent only when limits are enabled.
	 */
	protected boolean m_b2JointLimitEnabled;
	protected float m_b2LowerJointLimit;
	protected float m_b2UpperJointLimit;

	public FCRevoluteJointObject(int id,
						         int pieceType,
			                     int pieceSubtype,
			                     FCBodyObject bodyOne,
			                     FCBodyObject bodyTwo,
			                     float worldPositionX,
			                     float worldPositionY,
			                     boolean motorEnabled,
					             float motorSpeed,
					             float maxMotorTorque,
					             boolean jointLimitEnabled,
					             float lowerJointLimit,
					             float upperJointLimit,
			                     boolean isPersistent,
			                     boolean collideConnected,
			                     float breakForce,
			                     boolean reportForce,
			                     FCPhysicsJointDrawable2D jointDrawable)
	{
		super(id,
			  FCJointObject.SUBTYPE_JOINT_REVOLUTE,
			  pieceType,
			  pieceSubtype,
			  bodyOne,
			  bodyTwo,
			  isPersistent,
			  collideConnected,
			  breakForce,
			  reportForce,
			  jointDrawable);
		
		m_b2PositionX = worldPositionX;
		m_b2PositionY = worldPositionY;
		
		m_b2MotorEnabled = motorEnabled;
		m_b2MotorSpeed = motorSpeed;
		m_b2MaxMotorTorque = maxMotorTorque;
		
		m_b2JointLimitEnabled = jointLimitEnabled;
		m_b2LowerJointLimit = lowerJointLimit;
		m_b2UpperJointLimit = upperJointLimit;
	}
	
	/**
	 * When the motor is disabled, no call is made at all, so the stored speed and torque are never
	 * sent.
	 */
	protected void applyMotorSettings(FCPhysicsWorld2D gameWorld)
	{
		if (m_b2MotorEnabled)
		{
			gameWorld.b2RevoluteJointSetMotorEnabled(m_id, true);
			gameWorld.b2RevoluteJointSetMotorSpeed(m_id, m_b2MotorSpeed);
			gameWorld.b2RevoluteJointSetMaxMotorTorque(m_id,  m_b2MaxMotorTorque);
		}
	}
	
	protected void applyLimitSettings(FCPhysicsWorld2D gameWorld)
	{
		if (m_b2JointLimitEnabled)
		{
			gameWorld.b2RevoluteJointSetLimits(m_id, m_b2LowerJointLimit, m_b2UpperJointLimit);
		}
	}
	
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		//This call will only work if the object is destroyed.
		if (false == m_isDestroyed)
		{
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		}
		
		// Both bodies are passed only by their m_id, so m_bodyOne and m_bodyTwo must be set before
		// this call.
		gameWorld.b2AddRevoluteJoint(m_id,
				                     m_b2PieceType,
				                     m_b2PieceSubtype,
									 m_bodyOne.m_id,
									 m_bodyTwo.m_id,
									 m_b2PositionX,
									 m_b2PositionY,
									 m_b2CollideConnected,
									 m_b2BreakForce,
									 m_b2ReportForce);
		
		// Motor and limit settings are applied only after the joint is added, because both address
		// it by m_id.
		applyMotorSettings(gameWorld);
		applyLimitSettings(gameWorld);
		
		//Also clear the destroyed flag.
		setDestroyed(false);
	}
	
	/**
	 * Two joints at the same anchor fall through in FCPhysicsObjectComparator to piece type, piece
	 * subtype, and then the two bodies.
	 */
	@Override
	public float getSortableX()
	{
		return m_b2PositionX;
	}

	@Override
	public float getSortableY()
	{
		return m_b2PositionY;
	}
}
