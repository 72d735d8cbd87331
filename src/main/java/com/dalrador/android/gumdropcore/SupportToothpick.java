/*
 * A distance joint between two gumdrops whose break force depends on their distance apart. Joints
 * longer than a set fraction of the world's maximum toothpick length are weakened linearly, down
 * to a floor. When either gumdrop is an anchor, the result is scaled by the world's anchor
 * multiplier. The constructor gives the drawable a stress display range based on that break force.
 * updateCurrentForce keeps the highest force seen.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcgeneral.geometry.FCLine;
import com.dalrador.android.fcphysics2d.gameobjects.FCDistanceJointObject;
import com.dalrador.android.gumdropcore.geometry.SupportToothpickLine;

public class SupportToothpick
 extends FCDistanceJointObject
{
	public float m_resourceCost;
	
	/**
	 * Highest force passed to updateCurrentForce. It starts at 0 and nothing here resets it.
	 */
	public float m_maxForce;
	
	//Collision lines
	public SupportToothpickLine m_collisionLineOne;
	public SupportToothpickLine m_collisionLineTwo;
	
	//--------------------------------------------------------------------------------
	public SupportToothpick(int dbID
	, GumdropGameWorld gameWorld
	, Gumdrop startingGumdrop
	, Gumdrop endingGumdrop
	, float resourceCost
	, SupportToothpickDrawable drawable)
	{
		// getBreakForce runs inside the super call's arguments, before the object exists, so it
		// has to be static. It is evaluated once, and the anchor multiplier is applied only if at
		// least one end is an anchor.
		super(dbID, GumdropGameWorld.PIECE_TYPE_DISTANCE_JOINT
			, GumdropGameWorld.PIECE_SUBTYPE_GUMDROP_DISTANCE_JOINT
			, startingGumdrop
			, endingGumdrop
			, startingGumdrop.m_centerX, startingGumdrop.m_centerY
			, endingGumdrop.m_centerX, endingGumdrop.m_centerY
			, true
			, false
			, (startingGumdrop.m_isAnchor || endingGumdrop.m_isAnchor)
				? (getBreakForce(gameWorld, startingGumdrop, endingGumdrop)
					* gameWorld.supplySupportAnchorBreakForceMultiplier())
				: getBreakForce(gameWorld, startingGumdrop, endingGumdrop)
			, true
			, drawable);
		
		m_resourceCost = resourceCost;
		
		m_maxForce = 0.0f;
		
		m_collisionLineOne = null;
		m_collisionLineTwo = null;
		
		// m_b2BreakForce is read after super has run. Stress coloring starts at the minimum
		// display percent of the break force and is full at the break force itself.
		drawable.setStressValues(m_b2BreakForce * GumdropGameWorld.SUPPORT_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT, m_b2BreakForce);
	}
	//--------------------------------------------------------------------------------
	protected static float getBreakForce(GumdropGameWorld gameWorld
	, Gumdrop startingGumdrop
	, Gumdrop endingGumdrop)
	{
		//Use distance as the criteria for breakage
		FCLine lineBetweenGums = new FCLine(startingGumdrop.m_centerX, startingGumdrop.m_centerY
		, endingGumdrop.m_centerX, endingGumdrop.m_centerY);
		
		// Measured between the gumdrop centers at construction time, so later movement does not
		// change the break force.
		float lineLength = lineBetweenGums.getLength();
		float lengthThreshold = gameWorld.m_maxSupportToothpickLength
				* gameWorld.supplySupportToothpickLengthStressThreshold();
		float defaultBreakForce = gameWorld.supplySupportToothpickBreakForce();
		float breakForce = defaultBreakForce;
		
		//Weaken toothpicks that are longer than the stress threshold
		if (!(lineLength <= lengthThreshold))
		{
			//Reduce the break force linearly with length, down to some minimum value
			float maxLength = gameWorld.m_maxSupportToothpickLength;
			// Example: a default of 10 with a minimum percent of 0.3 gives a floor of 3 and a
			// range of 7.
			float minBreakForce = defaultBreakForce * GumdropGameWorld.SUPPORT_TOOTHPICK_MINIMUM_BREAK_FORCE_PERCENT;
			float valueRange = defaultBreakForce - minBreakForce;
			// With a max length of 100 and a threshold of 50, this is 7 / 50 = 0.14 per unit. A
			// 75-long toothpick loses 25 * 0.14 = 3.5, giving 6.5. If the threshold equals the max
			// length, this is infinite and any longer toothpick gets the floor.
			float rangePerUnit = valueRange
				/ (maxLength - lengthThreshold);
			
			//This will always be a positive number
			float lengthDiff = lineLength - lengthThreshold;
			float rangeSubtraction = lengthDiff * rangePerUnit;
			
			//Apply reduction
			breakForce = Math.max(minBreakForce
				, defaultBreakForce - rangeSubtraction);
		}
		
		// Lengths at or under the threshold keep the full default force.
		return breakForce;
	}
	//--------------------------------------------------------------------------------
	@Override
	public void updateCurrentForce(float force)
	{
	    // The base class handles the force first; then the peak is updated.
	    super.updateCurrentForce(force);
		
	    if (force > m_maxForce)
	    {
	    	m_maxForce = force;
	    }
	}
	//--------------------------------------------------------------------------------
}
