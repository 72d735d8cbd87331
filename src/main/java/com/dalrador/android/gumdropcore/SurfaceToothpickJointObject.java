/*
 * A revolute joint that pins a surface toothpick body to a gumdrop at the gumdrop's center. The
 * break force comes from the game world and is multiplied when the gumdrop is an anchor. Each
 * force report is routed into the joint-one or joint-two slot of the toothpick. A slot with no
 * joint is zeroed, and the toothpick's peak force is raised when exceeded.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCRevoluteJointObject;

public class SurfaceToothpickJointObject
 extends FCRevoluteJointObject
{
	//--------------------------------------------------------------------------------
	public SurfaceToothpickJointObject(int dbID
	, GumdropGameWorld gameWorld
	, Gumdrop gumdrop
	, FCBodyObject toothpick)
	{
		// The toothpick is passed as the second body, so m_bodyTwo is read below.
		super(dbID, GumdropGameWorld.PIECE_TYPE_GUMDROP_JOINT
			, GumdropGameWorld.PIECE_SUBTYPE_GUMDROP_REVOLUTE_JOINT
			, gumdrop, toothpick
			, gumdrop.m_centerX, gumdrop.m_centerY
			, false, 0.0f, 30.0f
			, false, 0.0f, 0.0f
			, true
			, false
			, gumdrop.m_isAnchor ? 
			gameWorld.supplySurfaceToothpickBreakForce()
			* gameWorld.supplySurfaceAnchorBreakForceMultiplier()
			: gameWorld.supplySurfaceToothpickBreakForce()
			, true, null);
	}
	//--------------------------------------------------------------------------------
	@Override
	public void updateCurrentForce(float force)
	{
	    super.updateCurrentForce(force);
		
		// Throws ClassCastException if the second body is not a SurfaceToothpick.
		SurfaceToothpick toothpick = (SurfaceToothpick) m_bodyTwo;
		
		// Identity comparison decides the slot. Any joint not stored as m_jointOne is treated as
		// joint two, including while m_jointOne is still unset.
		if (toothpick.m_jointOne == this)
		{
			toothpick.updateJointOneForce(force);
			
			// With no second joint, its slot is held at 0 so the drawable's stress reflects only
			// this joint.
			if (toothpick.m_jointTwo == null)
			{
				toothpick.updateJointTwoForce(0.0f);
			}
		}
		else
		{
			toothpick.updateJointTwoForce(force);
			
			if (toothpick.m_jointOne == null)
			{
				toothpick.updateJointOneForce(0.0f);
			}
		}
		
		if (force > toothpick.m_maxForce)
		{
			toothpick.m_maxForce = force;
		}
	}
	//--------------------------------------------------------------------------------
}
