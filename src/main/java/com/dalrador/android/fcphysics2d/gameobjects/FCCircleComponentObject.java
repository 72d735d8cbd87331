/*
 * A circle body marked as a component, whose b2Create and b2Destroy do nothing, so it never adds
 * or removes a world body itself. Because neither method calls setDestroyed, its destroyed flag
 * stays at its initial true through reset. reset still restores the live pose and updates the
 * drawable.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class FCCircleComponentObject extends FCCircleBodyObject
{
	public FCCircleComponentObject(int id, int bodyType, int pieceType, int pieceSubtype, int worldCenterX, int worldCenterY,
			float rotationAngle, int radius, boolean isPersistent, float density, float restitution, float friction, float linearDamping,
			float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask,
			FCPhysicsBodyDrawable2D drawable)
	{
		super(id, bodyType, pieceType, pieceSubtype, worldCenterX, worldCenterY, rotationAngle,
				radius, isPersistent, density, restitution, friction, linearDamping, angularDamping, isBullet, gravityScale,
				collisionCategory, collisionMask, drawable);
		
		// This is the only place in these classes where m_isComponent becomes true.
		m_isComponent = true;
	}
	
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		return;
	}
	
	public void b2Destroy(FCPhysicsWorld2D gameWorld)
	{
		return;
	}
}
