/*
 * A distance joint between two bodies, anchored at one world point on each. b2Create passes both
 * bodies' ids and the two anchors to the world's b2AddDistanceJoint, then marks the joint live.
 * The joint's sortable position is the midpoint between the anchors.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsJointDrawable2D;

public class FCDistanceJointObject extends FCJointObject
{
	protected float m_b2PositionX1;
	protected float m_b2PositionY1;
	protected float m_b2PositionX2;
	protected float m_b2PositionY2;
	
	public FCDistanceJointObject(int id, int pieceType, int pieceSubtype, FCBodyObject bodyOne, FCBodyObject bodyTwo,
			float worldPositionX1, float worldPositionY1, float worldPositionX2, float worldPositionY2,
			boolean isPersistent, boolean collideConnected, float breakForce, boolean reportForce,
			FCPhysicsJointDrawable2D jointDrawable)
	{
		super(id, FCJointObject.SUBTYPE_JOINT_DISTANCE, pieceType, pieceSubtype, bodyOne, bodyTwo, isPersistent,
				collideConnected, breakForce, reportForce, jointDrawable);
		
		m_b2PositionX1 = worldPositionX1;
		m_b2PositionY1 = worldPositionY1;
		m_b2PositionX2 = worldPositionX2;
		m_b2PositionY2 = worldPositionY2;
	}
	
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		if(!m_isDestroyed)
		{
			// Same precondition as the bodies: create is allowed only while the joint is
			// destroyed.
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		}

		// create it
		gameWorld.b2AddDistanceJoint(m_id, m_b2PieceType, m_b2PieceSubtype, m_bodyOne.m_id, m_bodyTwo.m_id,
				m_b2PositionX1, m_b2PositionY1, m_b2PositionX2, m_b2PositionY2, m_b2CollideConnected, m_b2BreakForce, m_b2ReportForce);
		
		setDestroyed(false);
	}

	public float getSortableX()
	{
		// The midpoint of the anchors, e.g. X1 = 10 and X2 = 30 gives 10 + (20 / 2) = 20.
		return m_b2PositionX1 + ((m_b2PositionX2 - m_b2PositionX1) / 2);
	}

	public float getSortableY()
	{
		return m_b2PositionY1 + ((m_b2PositionY2 - m_b2PositionY1) / 2);
	}
}
