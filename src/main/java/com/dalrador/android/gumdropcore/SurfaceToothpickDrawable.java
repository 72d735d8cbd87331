/*
 * Draws a surface toothpick as a horizontal bar filling its bounds' width at their vertical
 * middle. The canvas is rotated about the body's center when it has an angle. The tint comes from
 * whichever of the two joint forces is more stressed within its own threshold band. Those forces
 * are written in by SurfaceToothpick. The bounds come through setBounds before draw uses them.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class SurfaceToothpickDrawable
 extends FCPhysicsBodyDrawable2D
{
	public static final int INNER_COLOR = ToothpickGraphic.DARK_BROWN;
	public static final int OUTER_COLOR = Color.parseColor("#5B5EEB");
	
	//--------------------------------------------------------------------------------
	protected ToothpickGraphic m_graphic;
	protected float m_length;
	protected float m_startX;
	/**
	 * The three drawing values are set only by setBounds, and they stay 0 until it is called.
	 */
	protected float m_startY;
	
	protected float m_jointOneForce;
	protected float m_jointTwoForce;
	protected boolean m_isHighlighted;
	
	//Recorded stress values
	protected float m_j1LowerStressThreshold;
	protected float m_j1StressDifference;
	protected float m_j1UpperStressThreshold;
	/**
	 * Set when both of joint one's thresholds are zero. Either joint being disabled turns off all
	 * stress tinting.
	 */
	protected boolean m_j1StressDisabled;
	
	protected float m_j2LowerStressThreshold;
	protected float m_j2StressDifference;
	protected float m_j2UpperStressThreshold;
	protected boolean m_j2StressDisabled;
	//--------------------------------------------------------------------------------
	public SurfaceToothpickDrawable(int dbID
	, float width
	, int innerColor, int outerColor
	, float j1LowerStressThreshold
	, float j1UpperStressThreshold
	, float j2LowerStressThreshold
	, float j2UpperStressThreshold)
	{
		super(dbID, null);
		
		m_graphic = ToothpickGraphic.getGraphic(width, innerColor, outerColor);
		
		m_jointOneForce = 0.0f;
		m_jointTwoForce = 0.0f;
		m_isHighlighted = false;
		
		// Both bands are normalized separately, so each joint can have its own range.
		setStressValues(j1LowerStressThreshold, j1UpperStressThreshold
			, j2LowerStressThreshold, j2UpperStressThreshold);
	}
	//--------------------------------------------------------------------------------
	public SurfaceToothpickDrawable(int dbID
	, float width
	, float j1LowerStressThreshold
	, float j1UpperStressThreshold
	, float j2LowerStressThreshold
	, float j2UpperStressThreshold)
	{
		this(dbID, width
			, INNER_COLOR, OUTER_COLOR
			, j1LowerStressThreshold, j1UpperStressThreshold
			, j2LowerStressThreshold, j2UpperStressThreshold);
	}
	//--------------------------------------------------------------------------------
	public void setHighlighted(boolean isHighlighted)
	{
		m_isHighlighted = isHighlighted;
	}
	//--------------------------------------------------------------------------------
	public void setStressValues(float j1LowerThreshold, float j1UpperThreshold
	, float j2LowerThreshold, float j2UpperThreshold)
	{
		m_j1LowerStressThreshold = j1LowerThreshold;
		m_j1UpperStressThreshold = j1UpperThreshold;
		m_j1StressDifference = m_j1UpperStressThreshold - m_j1LowerStressThreshold;
		m_j1StressDisabled = m_j1LowerStressThreshold == 0.0f
			&& m_j1UpperStressThreshold == 0.0f;
		
		m_j2LowerStressThreshold = j2LowerThreshold;
		m_j2UpperStressThreshold = j2UpperThreshold;
		m_j2StressDifference = m_j2UpperStressThreshold - m_j2LowerStressThreshold;
		m_j2StressDisabled = m_j2LowerStressThreshold == 0.0f
			&& m_j2UpperStressThreshold == 0.0f;
	}
	//--------------------------------------------------------------------------------
	@Override
	public void setBounds(float left, float top, float right, float bottom)
	{
		//This is a line, so don't consider top and bottom
		m_length = right - left;
		// m_startY is the vertical middle of the bounds. Example: top 10 and bottom 20 give 15.
		m_startX = left;
		m_startY = (bottom - top) / 2.0f + top;
	}
	//--------------------------------------------------------------------------------
	@Override
	public void setBounds(Rect bounds)
	{
		// Rect bounds go through the float overload, so both paths set the same fields.
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	//--------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		//Note that we must account for vertical center offset, so set our x to the
		//left of the rectangular bounds.
		
		//If we have an angle, we must rotate the canvas
		if (0.0f != m_rotationAngle)
		{
			// save is called only when rotating, and restore below uses the same test, so the
			// save/restore calls stay paired. The angle is negated and applied about the body
			// center.
			canvas.save();
			canvas.rotate(-m_rotationAngle, m_centerX, m_centerY);
		}
		
		//Determine stress of this tooth
		float stress = 0.0f;
		
		// Both joints need enabled bands. Otherwise stress stays 0 even if one joint is under
		// load.
		if (!m_j1StressDisabled
		&& !m_j2StressDisabled)
		{
			//Get joint 1 stress
			if (m_jointOneForce
			> m_j1LowerStressThreshold)
			{
				// Example: lower 2, upper 6, force 5 gives (5 - 2) / 4 = 0.75. A force at or below
				// the lower threshold gives 0.
				stress = (Math.min(m_j1UpperStressThreshold
					, m_jointOneForce)
					- m_j1LowerStressThreshold)
					/ m_j1StressDifference;
			}
			
			//Get joint 2 stress and use it if it's greater than stress
			if (m_jointTwoForce
			> m_j2LowerStressThreshold)
			{
				float j2Stress = (Math.min(m_j2UpperStressThreshold
					, m_jointTwoForce)
					- m_j2LowerStressThreshold)
					/ m_j2StressDifference;
				
				// The larger of the two normalized stresses wins.
				if (j2Stress > stress)
				{
					stress = j2Stress;
				}
			}
		}
		
		// Angle 0 is used because any rotation has already been applied to the canvas.
		m_graphic.drawByAngle(canvas, m_startX, m_startY
		, 0.0f
		, m_length
		, stress
		, false, false
		, m_isHighlighted);
		
		//If we rotated the canvas, we have to un-rotate it
		if (0.0f != m_rotationAngle)
		{
			canvas.restore();
		}
	}
	//--------------------------------------------------------------------------------
}
