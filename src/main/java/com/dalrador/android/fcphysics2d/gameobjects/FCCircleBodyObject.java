/*
 * A circular body whose radius is stored both as a live value and as a spawn value. b2Create
 * passes the spawn center, radius and physics settings to the world's b2AddCircle and then marks
 * the object live. updateDrawableBounds gives the drawable a square box around the live center.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class FCCircleBodyObject extends FCBodyObject
{
	public int m_radius;

	/**
	 * The spawn radius, passed to b2AddCircle on every create.
	 */
	protected int m_b2Radius;
	
	public FCCircleBodyObject(int id, int bodyType, int pieceType, int pieceSubtype, int worldCenterX, int worldCenterY,
			float rotationAngle, int radius, boolean isPersistent, float density, float restitution, float friction, float linearDamping,
			float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask,
			FCPhysicsBodyDrawable2D drawable)
	{
		super(id, FCBodyObject.SUBTYPE_CIRCLE_BODY, bodyType, pieceType, pieceSubtype, worldCenterX, worldCenterY, rotationAngle,
				isPersistent, density, restitution, friction, linearDamping, angularDamping, isBullet, gravityScale,
				collisionCategory, collisionMask, drawable);
		
		// set local radius
		m_radius = radius;
		
		// set Box2D radius
		m_b2Radius = radius;
	}
	
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		// Precondition: the object must be destroyed. A newly built object qualifies, because
		// FCPhysicsObject starts it destroyed; calling create twice without a destroy in between
		// throws FCException.
		if(!m_isDestroyed)
		{
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		}

		// create it
		gameWorld.b2AddCircle(m_id, m_b2BodyType, m_b2PieceType, m_b2PieceSubtype, m_b2CenterX, m_b2CenterY,
				m_b2Radius, m_b2RotationAngle, m_b2Density, m_b2Restitution, m_b2Friction, m_b2LinearDamping,
				m_b2AngularDamping, m_b2IsBullet, m_b2GravityScale, m_b2CollisionCategory, m_b2CollisionMask);
		
		// This is cleared only after the world call returns, so an exception from the world leaves
		// the object marked destroyed.
		setDestroyed(false);
	}
	
	@Override
	public void updateDrawableBounds()
	{
		if(m_drawable != null)
		{
			// For example, center (100, 50) with radius 10 gives bounds (90, 40, 110, 60).
			m_drawable.setBounds(m_centerX - m_radius, m_centerY - m_radius,
					m_centerX + m_radius, m_centerY + m_radius);
		}
	}
}
