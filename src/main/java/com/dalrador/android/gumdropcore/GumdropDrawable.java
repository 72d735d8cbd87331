/*
 * Draws a gumdrop as a filled circle turned by the drawable's rotation angle, using a
 * GumdropGraphic that is shared by every drawable with the same radius and colors.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class GumdropDrawable extends FCPhysicsBodyDrawable2D
{
	protected float m_centerX;
	protected float m_centerY;
	protected float m_radius;

	protected GumdropGraphic m_graphic;

	public GumdropDrawable(int id, float radius, int colorOne, int colorTwo)
	{
		super(id, null);

		m_radius = radius;
		m_graphic = GumdropGraphic.getGraphic(radius, colorOne, colorTwo);
	}

	/**
	 * Takes the radius from the width alone and puts the center that far from the left and top
	 * edges, so bounds are expected to be square; for example 10, 20, 50, 60 gives radius 20 and
	 * center 30, 40.
	 */
	public void setBounds(float left, float top, float right, float bottom)
	{
		m_radius = (right - left) / 2;
		m_centerX = left + m_radius;
		m_centerY = top + m_radius;
	}

	public void setBounds(Rect bounds)
	{
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	public void draw(Canvas canvas)
	{
		// The canvas is saved and rotated only for a nonzero angle, and the restore uses the same
		// test, so save and restore stay paired.
		if (0 != m_rotationAngle)
		{
			canvas.save();
			canvas.rotate(-m_rotationAngle, m_centerX, m_centerY);
		}

		m_graphic.draw(canvas, m_centerX, m_centerY, m_radius);

		if (0 != m_rotationAngle)
		{
			canvas.restore();
		}
	}
}
