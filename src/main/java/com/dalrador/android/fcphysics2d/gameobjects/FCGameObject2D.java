/*
 * Holds the identity shared by all game objects: an id, type and subtype codes, and flags for
 * persistence and component status. The two-argument constructor makes an untyped object with
 * TYPE_NONE and SUBTYPE_NONE.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

public class FCGameObject2D
{
	public static final int TYPE_NONE					= 0;
	public static final int SUBTYPE_NONE				= 0;
	
	public static final int TYPE_BODY					= 1;
	public static final int TYPE_JOINT					= 2;
	
	public int m_id;
	public int m_type;
	public int m_subType;
	
	/**
	 * Defaults to false in both constructors.
	 */
	public boolean m_isComponent;
	public boolean m_isPersistent;
	
	public FCGameObject2D(int id, int type, int subType, boolean isPersistent)
	{
		m_id = id;
		m_type = type;
		m_subType = subType;
		m_isPersistent = isPersistent;
		m_isComponent = false;
	}
	
	public FCGameObject2D(int id, boolean isPersistent)
	{
		this(id, TYPE_NONE, SUBTYPE_NONE, isPersistent);
	}
}
