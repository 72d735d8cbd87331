/*
 * Adds a lifecycle flag and piece type codes to the game object identity. reset and destroy
 * forward to the b2Reset and b2Destroy hooks, which do nothing by default, so a subclass that does
 * not override them has no effect on the world. Subclasses must supply a sortable position, while
 * the type and subtype keys come from the identity fields.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;

public abstract class FCPhysicsObject extends FCGameObject2D
{
	public boolean m_isDestroyed;
	
	public int m_b2PieceType;
	public int m_b2PieceSubtype;

	public FCPhysicsObject(int id, int pieceType, int pieceSubtype, int fcObjectType, int fcObjectSubType, boolean isPersistent)
	{
		super(id, fcObjectType, fcObjectSubType, isPersistent);
		
		// default to not created
		m_isDestroyed = true;
		
		m_b2PieceType = pieceType;
		m_b2PieceSubtype = pieceSubtype;
	}
	
	public void setDestroyed(boolean isDestroyed)
	{
		m_isDestroyed = isDestroyed;
	}
	
	public void reset(FCPhysicsWorld2D gameWorld)
	{
		b2Reset(gameWorld);
	}
	
	public void destroy(FCPhysicsWorld2D gameWorld)
	{
		b2Destroy(gameWorld);
	}

	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		
	}
	
	public void b2Reset(FCPhysicsWorld2D gameWorld)
	{
		
	}
	
	public void b2Destroy(FCPhysicsWorld2D gameWorld)
	{
		
	}
	
	public int getSortableObjectType()
	{
		// Sorting by type puts all bodies (TYPE_BODY = 1) before all joints (TYPE_JOINT = 2) when
		// ordered ascending.
		return m_type;
	}

	public int getSortableObjectSubType()
	{
		return m_subType;
	}
	
	public abstract float getSortableX();
	public abstract float getSortableY();
}
