/*
 * Circular physics object for pick-ups, which creates its body through the bridge world's
 * b2AddPickUp using the pick-up collision category and mask.
 */
package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCCircleBodyObject;

// Base class for circular pick-ups; subclasses supply their own drawables.
public class PickUp extends FCCircleBodyObject
{
	public PickUp(int id, int pieceType, int pieceSubtype, int worldCenterX, int worldCenterY, 
		int radius, FCPhysicsBodyDrawable2D physicsDrawable)
	{
		// Fixed zeros and flags fill the base body's other settings; only id, type, subtype,
		// position, radius and drawable change between pick-ups.
		super(id, 0, pieceType, pieceSubtype, worldCenterX, worldCenterY, 0.0f, radius, true, 
			0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, 0.0f, 
			GumdropBridgeGameWorld.COLLISION_CATEGORY_PICKUP, 
			GumdropBridgeGameWorld.PICKUP_COLLISION_MASK, 
			physicsDrawable);
	}
	
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		// b2Create may only run on an object marked destroyed and clears that mark afterwards, so
		// a second call without a destroy in between throws instead of adding a duplicate body.
		if (!m_isDestroyed)
			throw new FCException("b2Create called on non-destroyed object <" + this + ">");
		
		GumdropBridgeGameWorld bridgeGameWorld = (GumdropBridgeGameWorld)gameWorld;
		bridgeGameWorld.b2AddPickUp(m_id, m_b2PieceType, m_b2PieceSubtype, m_b2CenterX, 
			m_b2CenterY, m_b2Radius, m_b2CollisionCategory, m_b2CollisionMask);
		setDestroyed(false);
	}
}
