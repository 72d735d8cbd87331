/*
 * Describes a rectangular physics body. The constructor fixes its size, and b2Create hands the
 * stored b2 values to the physics world as a rectangle. The rotation angle is negated before it
 * reaches the base class, so the stored b2 rotation has the opposite sign of the caller's value.
 * Half sizes are computed once in the constructor and reused by updateDrawableBounds to place the
 * drawable around the body's current center.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class FCRectBodyObject extends FCBodyObject
{
	public int m_width;
	public int m_height;
	/**
	 * Half sizes are rounded to whole units: width 5 gives 5 / 2 = 2.5, which rounds to 3, so the
	 * drawable spans 6 units. Even sizes divide exactly.
	 */
	protected int m_halfWidth;
	protected int m_halfHeight;
	
	/**
	 * Copies of the size that b2Create sends to the physics world. FCPhysicsObjectComparator also
	 * reads them as the width and height sort keys for two rectangles.
	 */
	protected int m_b2Width;
	protected int m_b2Height;
	
	public FCRectBodyObject(int id, int bodyType, int pieceType, int pieceSubtype, int worldCenterX,
						    int worldCenterY, float rotationAngle, int width, int height,
						    boolean isPersistent, float density, float restitution, float friction,
			                float linearDamping, float angularDamping, boolean isBullet, float gravityScale,
			                int collisionCategory, int collisionMask, FCPhysicsBodyDrawable2D drawable)
	{
		// The subtype is fixed to SUBTYPE_RECT_BODY, which is what lets the comparator cast to
		// FCRectBodyObject. The rotation is negated here, so a caller's 30 is stored as -30.
		super(id,                                   //id
			  FCBodyObject.SUBTYPE_RECT_BODY,       //subtype (rectangle)
			  bodyType,                             //bodyType
			  pieceType,                            //pieceType
			  pieceSubtype,                         //pieceSubtype
			  worldCenterX,                         //worldCenterX
			  worldCenterY,                         //worldCenterY
			  -rotationAngle,                       //rotationAngle, negated
			  isPersistent,                         //persistent
			  density,                              //density
			  restitution,                          //restitution
			  friction,                             //friction
			  linearDamping,                        //linearDamping
			  angularDamping,                       //angularDamping
			  isBullet,                             //isBullet
			  gravityScale,                         //gravityScale
			  collisionCategory,                    //collisionCategory
			  collisionMask,                        //collisionMask
			  drawable);                            //drawable
		
		m_width = width;
		m_height = height;
		
		m_halfWidth = (Math.round((float)width / 2.0f));
		m_halfHeight = (Math.round((float)height / 2.0f));
		
		m_b2Width = width;
		m_b2Height = height;
	}
	
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		//This call will only work if the object is destroyed.
		if (false == m_isDestroyed)
		{
			// Only a destroyed object may be created. Calling this on a live one throws instead of
			// adding the body again.
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		}
		
		// Geometry and material values come from the b2 fields set in the constructor, not from
		// m_width and m_height.
		gameWorld.b2AddRectangle(m_id,
								 m_b2BodyType,
								 m_b2PieceType,
								 m_b2PieceSubtype,
				                 m_b2CenterX,
				                 m_b2CenterY,
				                 m_b2Width,
				                 m_b2Height,
				                 m_b2RotationAngle,
				                 m_b2Density,
				                 m_b2Restitution,
				                 m_b2Friction,
				                 m_b2LinearDamping,
				                 m_b2AngularDamping,
				                 m_b2IsBullet,
				                 m_b2GravityScale,
				                 m_b2CollisionCategory,
				                 m_b2CollisionMask);
		
		//Also clear the destroyed flag.
		m_isDestroyed = false;
	}
	
	@Override
	public void updateDrawableBounds()
	{
		// Without a drawable there are no bounds to set, so the call does nothing.
		if (null != m_drawable)
		{
			// Bounds run from center minus half size to center plus half size on each axis. With
			// center (100, 40), width 5 and height 4, this gives 97, 38, 103, 42.
			m_drawable.setBounds((m_centerX - m_halfWidth),
					             (m_centerY - m_halfHeight),
					             (m_centerX + m_halfWidth),
					             (m_centerY + m_halfHeight));
		}
	}
}
