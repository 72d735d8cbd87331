/*
 * A rectangle body marked as a component. It keeps the size, drawable and sort values of
 * FCRectBodyObject, but b2Create and b2Destroy are overridden with empty bodies, so it never adds
 * anything to or removes anything from the physics world.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class FCRectComponentObject extends FCRectBodyObject
{
	public FCRectComponentObject(int id, int bodyType, int pieceType, int pieceSubtype,
					             int worldX, int worldY, float rotationAngle,
					             int width, int height, boolean isPersistent, float density,
					             float restitution, float friction, float linearDamping,
					             float angularDamping, boolean isBullet, float gravityScale,
					             int collisionCategory, int collisionMask,
					             FCPhysicsBodyDrawable2D drawable)
	{
		super(id, bodyType, pieceType, pieceSubtype, worldX, worldY, rotationAngle, width, height,
			  isPersistent, density, restitution, friction, linearDamping, angularDamping, isBullet,
			  gravityScale, collisionCategory, collisionMask, drawable);

		m_isComponent = true;
	}
	
	/**
	 * Nothing is added and m_isDestroyed is left unchanged, so the base check that throws on a
	 * live object never runs here.
	 */
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		//Component objects don't get added to the gameworld.
	}
	
	@Override
	public void b2Destroy(FCPhysicsWorld2D gameWorld)
	{
		//Child objects don't do anything on delete.
	}
}
