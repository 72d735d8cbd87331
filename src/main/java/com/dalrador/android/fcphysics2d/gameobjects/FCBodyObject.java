/*
 * Base for physics bodies that keep two copies of their pose: a live center and rotation that the
 * drawable follows, and b2-prefixed spawn values that are handed to the world when the body is
 * created. reset rebuilds the world body through b2Reset, then copies the spawn pose back into the
 * live fields and pushes bounds and rotation to the drawable. Subclasses override b2Create to add
 * their shape to the world and updateDrawableBounds to size the drawable. setDestroyed copies the
 * destroyed flag into the drawable so the two never disagree.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public abstract class FCBodyObject extends FCPhysicsObject
{
	public static final int SUBTYPE_GROUND_BODY	= 1;
	public static final int SUBTYPE_RECT_BODY	= 2;
	public static final int SUBTYPE_CIRCLE_BODY	= 3;
	
	/**
	 * Live position, in the same units as the spawn center; it starts equal to the spawn center
	 * and is restored to it by reset.
	 */
	public int m_centerX;
	public int m_centerY;
	public float m_rotationAngle;
	
	public FCPhysicsBodyDrawable2D m_drawable;

	protected int m_b2BodyType;
	/**
	 * Spawn values, set in the constructor and read by b2Create and reset, so every rebuild
	 * recreates the body at the same pose with the same material and collision settings.
	 */
	protected int m_b2CenterX;
	protected int m_b2CenterY;
	protected float m_b2RotationAngle;
	protected float m_b2Density;
	protected float m_b2Restitution;
	protected float m_b2Friction;
	protected float m_b2LinearDamping;
	protected float m_b2AngularDamping;
	protected boolean m_b2IsBullet;
	protected float m_b2GravityScale;
	protected int m_b2CollisionCategory;
	protected int m_b2CollisionMask;
	
	public FCBodyObject(int id, int fcBodySubType, int bodyType, int pieceType, int pieceSubtype, int worldCenterX, int worldCenterY,
			float rotationAngle, boolean isPersistent, float density, float restitution, float friction, float linearDamping,
			float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask,
			FCPhysicsBodyDrawable2D drawable)
	{
		super(id, pieceType, pieceSubtype, TYPE_BODY, fcBodySubType, isPersistent);
		
		// set local center/rotation
		m_centerX = worldCenterX;
		m_centerY = worldCenterY;
		m_rotationAngle = rotationAngle;
		
		// set drawable
		m_drawable = drawable;
		
		// set Box2D information
		m_b2BodyType = bodyType;
		m_b2CenterX = worldCenterX;
		m_b2CenterY = worldCenterY;
		m_b2RotationAngle = rotationAngle;
		m_b2Density = density;
		m_b2Restitution = restitution;
		m_b2Friction = friction;
		m_b2LinearDamping = linearDamping;
		m_b2AngularDamping = angularDamping;
		m_b2IsBullet = isBullet;
		m_b2GravityScale = gravityScale;
		m_b2CollisionCategory = collisionCategory;
		m_b2CollisionMask = collisionMask;
	}

	public void setDrawable(FCPhysicsBodyDrawable2D newDrawable)
	{
		m_drawable = newDrawable;
	}
	
	// overridable function that updates drawable rotation angle, override to reimplement
	public void updateRotationAngle()
	{
		if(m_drawable != null)
		{
			// The rotation pivots on the live center, so the center should be current before this
			// is called.
			m_drawable.setRotation(m_centerX, m_centerY, m_rotationAngle);
		}
	}
	
	// overridable function that updates drawable bounds, override to reimplement
	public void updateDrawableBounds()
	{
		
	}
	
	public void setDestroyed(boolean isDestroyed)
	{
		// The parent flag is set first, then the drawable is given the same value.
		super.setDestroyed(isDestroyed);
		
		if(m_drawable != null)
		{
			m_drawable.m_isDestroyed = isDestroyed;
		}
	}
	
	public void reset(FCPhysicsWorld2D gameWorld)
	{
		// The world body is rebuilt first; only then are the live fields set back to the spawn
		// pose, and bounds are applied before rotation around that center.
		b2Reset(gameWorld);

		// reset local position
		m_centerX = m_b2CenterX;
		m_centerY = m_b2CenterY;
		m_rotationAngle = m_b2RotationAngle;
		
		updateDrawableBounds();
		updateRotationAngle();
	}
	
	public void b2Destroy(FCPhysicsWorld2D gameWorld)
	{
		// Asks the world to remove the body only while it is live; the flag is set to true either
		// way, so a second call does nothing more.
		if(!m_isDestroyed)
		{
			gameWorld.b2DestroyBody(m_id);
		}
		setDestroyed(true);
	}

	public void b2Reset(FCPhysicsWorld2D gameWorld)
	{
		// Destroying first is required because the shown b2Create overrides throw when the object
		// is not already destroyed.
		if(!m_isDestroyed)
		{
			b2Destroy(gameWorld);
		}
		b2Create(gameWorld);
	}

	public float getSortableX()
	{
		// Sorting uses the spawn center, not the live center, so the sort order does not change as
		// the body moves.
		return m_b2CenterX;
	}

	public float getSortableY()
	{
		return m_b2CenterY;
	}
}
