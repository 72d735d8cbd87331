/*
 * Draws a support toothpick from its starting gumdrop's current center toward its ending gumdrop's
 * current center. The toothpick is tinted by how far the joint's current force lies inside a
 * stress band. The shared ToothpickGraphic does the actual painting. SupportToothpick resets the
 * band after construction through setStressValues.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsJointDrawable2D;

public class SupportToothpickDrawable
 extends FCPhysicsJointDrawable2D
{
	public static final int INNER_COLOR = ToothpickGraphic.LIGHT_BROWN;
	public static final int OUTER_COLOR = ToothpickGraphic.DARK_BROWN;
	
	//--------------------------------------------------------------------------------
	protected ToothpickGraphic m_graphic;
	
	protected Gumdrop m_startingGumdrop;
	protected Gumdrop m_endingGumdrop;
	/**
	 * Fixed at construction from the gumdrop centers. Only the angle follows the gumdrops as they
	 * move.
	 */
	protected float m_length;
	protected boolean m_isHighlighted;
	
	//Recorded stress values
	protected float m_lowerStressThreshold;
	protected float m_stressDifference;
	protected float m_upperStressThreshold;
	/**
	 * True only when both thresholds are exactly zero. Stress then stays 0, and the division by
	 * m_stressDifference is skipped.
	 */
	protected boolean m_stressDisabled;
	//--------------------------------------------------------------------------------
	public SupportToothpickDrawable(int dbID
	, float width
	, Gumdrop startingGumdrop, Gumdrop endingGumdrop
	, int innerColor, int outerColor
	, float lowerStressThreshold
	, float upperStressThreshold)
	{
		super(dbID);
		
		// The graphic may be the same instance other drawables with equal width and colors use.
		m_graphic = ToothpickGraphic.getGraphic(width, innerColor, outerColor);
		
		m_startingGumdrop = startingGumdrop;
		m_endingGumdrop = endingGumdrop;
		m_length = FCUtility.getLineDistance(startingGumdrop.m_centerX
				, startingGumdrop.m_centerY
				, endingGumdrop.m_centerX, endingGumdrop.m_centerY
				);
		m_isHighlighted = false;
		
		setStressValues(lowerStressThreshold, upperStressThreshold);
	}
	//--------------------------------------------------------------------------------
	public SupportToothpickDrawable(int dbID
	, float width
	, Gumdrop startingGumdrop, Gumdrop endingGumdrop
	, float lowerStressThreshold
	, float upperStressThreshold)
	{
		this(dbID, width, startingGumdrop, endingGumdrop
			, INNER_COLOR, OUTER_COLOR, lowerStressThreshold, upperStressThreshold);
	}
	//--------------------------------------------------------------------------------
	public void setHighlighted(boolean isHighlighted)
	{
		m_isHighlighted = isHighlighted;
	}
	//--------------------------------------------------------------------------------
	public void setStressValues(float lowerThreshold, float upperThreshold)
	{
		m_lowerStressThreshold = lowerThreshold;
		m_upperStressThreshold = upperThreshold;
		// Kept so draw can normalize without subtracting each frame.
		m_stressDifference = m_upperStressThreshold - m_lowerStressThreshold;
		m_stressDisabled = m_lowerStressThreshold == 0.0f
			&& m_upperStressThreshold == 0.0f;
	}
	//--------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		// A destroyed joint draws nothing.
		if (!m_isDestroyed)
		{
			//Determine stress of this tooth
			float stress = 0.0f;
			
			if (!m_stressDisabled)
			{
				// Forces below the lower threshold leave stress at 0.
				if (m_currentForce >= m_lowerStressThreshold)
				{
					// Clamping to the upper threshold keeps stress in 0..1. Example: lower 3,
					// upper 10, force 6.5 gives (6.5 - 3) / 7 = 0.5. A force of 12 gives 1.
					stress = (Math.min(m_upperStressThreshold, m_currentForce)
					- m_lowerStressThreshold)
					/ m_stressDifference;
				}
			}
			
			// Drawn with no outline or tip.
			m_graphic.drawByCoords(canvas, m_startingGumdrop.m_centerX
			, m_startingGumdrop.m_centerY
			, m_endingGumdrop.m_centerX
			, m_endingGumdrop.m_centerY
			, m_length
			, stress
			, false, false
			, m_isHighlighted);
		}
	}
	//--------------------------------------------------------------------------------
}
