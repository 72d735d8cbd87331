/*
 * Draws a weight pick-up as a filled red circle under its wrapped child drawable, rotated about
 * the drawable centre when an angle is set. The circle's centre is derived from the bounds each
 * time they are set, so it sits at (0, 0) until setBounds has been called.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class WeightDrawable extends FCPhysicsBodyDrawable2D
{
	/**
	 * Built on the first getWeightPaint call and then shared by every instance.
	 */
	protected static Paint s_weightPaint = null;
	
	protected float m_radius;
	protected float m_circleCenterX;
	protected float m_circleCenterY;
	
	public WeightDrawable(int id, Drawable drawable, float radius)
	{
		super(id, drawable);
		m_radius = radius;
	}
	
	protected Paint getWeightPaint()
	{
		if (null != s_weightPaint)
			return s_weightPaint;
		
		// No statically cached Paint object, create one and return it.
		Paint weightPaint = new Paint();
		weightPaint.setAntiAlias(true);
		weightPaint.setColor(Color.RED);
		weightPaint.setStyle(Paint.Style.FILL);
		s_weightPaint = weightPaint;
		return weightPaint;
	}
	
	@Override
	public void setBounds(float left, float top, float right, float bottom)
	{
		super.setBounds(left, top, right, bottom);
		// Assumes square bounds whose side is twice the radius, as WeightPowerUp sets them: left
		// 40 and radius 10 give a centre x of 50.
		m_circleCenterX = left + m_radius;
		m_circleCenterY = top + m_radius;
	}
	
	@Override
	public void setBounds(Rect rect)
	{
		super.setBounds(rect);
		m_circleCenterX = rect.left + m_radius;
		m_circleCenterY = rect.top + m_radius;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// If this drawable is destroyed, don't draw it.
		if (m_isDestroyed)
		{
			return;
		}
		
		boolean rotate = (0.0f != m_rotationAngle);
		if (rotate)
		{
			canvas.save();
			// The angle is negated; restore below undoes the rotation after both the circle and
			// the child are drawn.
			canvas.rotate(-m_rotationAngle, m_centerX, m_centerY);
		}
		
		// Draw the weight circle, then the underlying child drawable.
		canvas.drawCircle(m_circleCenterX, m_circleCenterY, m_radius, getWeightPaint());
		m_drawable.draw(canvas);
		
		if (rotate)
		{
			canvas.restore();
		}
	}
}
