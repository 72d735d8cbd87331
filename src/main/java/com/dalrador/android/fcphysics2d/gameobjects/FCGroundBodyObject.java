/*
 * A static ground body built from vertex arrays. Its constructor fixes the spawn at the origin,
 * makes it persistent with zeroed physics values, collision category 2, mask Integer.MAX_VALUE and
 * no drawable. b2Create first initializes the ground body in the world, then adds each stored
 * ground loop in insertion order.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;

import java.util.ArrayList;

public class FCGroundBodyObject extends FCBodyObject
{
	public ArrayList<float[]> m_edgeChains;
	public ArrayList<float[]> m_groundLoops;
	
	public FCGroundBodyObject(int id)
	{
		// The zero passed as the body type code is stored in m_b2BodyType.
		super(	id, FCBodyObject.SUBTYPE_GROUND_BODY, 0, FCGameObject2D.TYPE_BODY,
				FCGameObject2D.SUBTYPE_NONE, 0, 0, 0.0f, true, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, 0.0f,
				2, Integer.MAX_VALUE, null);
		
		m_edgeChains = new ArrayList<float[]>();
		m_groundLoops = new ArrayList<float[]>();
	}
	
	public void addEdgeChain(float[] vertexArray)
	{
		// The array is kept by reference, so changes made to it later show up at the next
		// b2Create.
		m_edgeChains.add(vertexArray);
	}

	public void addGroundLoop(float[] vertexArray)
	{
		m_groundLoops.add(vertexArray);
	}
	
	public void b2Create(FCPhysicsWorld2D gameWorld)
	{
		if(!m_isDestroyed)
		{
			throw new FCException("b2Create called on non-destroyed groundBody <" + this + ">");
		}
		
		// create ground body
		gameWorld.b2InitializeGroundBody(m_id, m_b2PieceType, m_b2PieceSubtype);
		
		// create ground loops
		for(int i = 0, len = m_groundLoops.size(); i < len; i++)
		{
			// Each loop is added after b2InitializeGroundBody, which runs first.
			gameWorld.b2AddGroundLoop(m_groundLoops.get(i));
		}
		
		// unset destroyed
		setDestroyed(false);
	}

	public float getSortableX()
	{
		// The ground always sorts at the origin, whatever vertices it holds.
		return 0f;
	}

	public float getSortableY()
	{
		return 0f;
	}
}
