/*
 * Holds a weld joint between two bodies at an anchor point in world coordinates. b2Create throws
 * unless the object is marked destroyed. Otherwise it adds the weld to the physics world using the
 * two bodies' ids and then clears the flag. The anchor also provides the joint's sort position.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsJointDrawable2D;

public class FCWeldJointObject extends FCJointObject
{
	protected float m_b2PositionX;
	protected float m_b2PositionY;
	
	public FCWeldJointObject(int id,
					         int pieceType,
					         int pieceSubtype,
					         FCBodyObject bodyOne,
					         FCBodyObject bodyTwo,
					         float worldPositionX,
					         float worldPositionY,
					         boolean isPersistent,
					         boolean collideConnected,
					         float breakForce,
					         boolean reportForce,
					         FCPhysicsJointDrawable2D jointDrawable)
	{
		super(id,
			  FCJointObject.SUBTYPE_JOINT_WELD,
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
	}
	
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		if (false == m_isDestroyed)
		{
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		}

		// Bodies are passed by m_id, so both must be set before this call.
		gameWorld.b2AddWeldJoint(m_id,
			                     m_b2PieceType,
			                     m_b2PieceSubtype,
								 m_bodyOne.m_id,
								 m_bodyTwo.m_id,
								 m_b2PositionX,
								 m_b2PositionY,
								 m_b2CollideConnected,
								 m_b2BreakForce,
								 m_b2ReportForce);
		
		setDestroyed(false);
	}
	
	/**
	 * The same anchor used for creation supplies the first two sort keys in the comparator.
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
