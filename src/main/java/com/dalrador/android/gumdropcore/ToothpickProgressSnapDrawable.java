package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dalrador.android.fcphysics2d.drawable.FCNonPhysicsDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;

/**
 * Draws a translucent circle around the gumdrop the toothpick end is snapping to.
 */
public class ToothpickProgressSnapDrawable extends FCNonPhysicsDrawable2D {
	//use a shapedrawable to show a circle around the end point so you can tell
	//that it's touching the gumdrop
	protected ShapeDrawable m_snapGraphic;
	protected Rect m_snapRect;
	protected int m_snapRadius;
	
	protected FCBodyObject m_endingGumdrop = null;
	
	//values that get updated
	protected float m_endX;
	protected float m_endY;
	protected boolean m_shouldDraw;
	
	public ToothpickProgressSnapDrawable(float snapCircleRadius) {
		// Rounded once because the bounds rect uses whole pixels; a radius of 7.6 gives 8.
		m_snapRadius = Math.round(snapCircleRadius);
		
		m_snapGraphic = createSnapGraphic(snapCircleRadius);
		m_shouldDraw = false;
	}
	
	public ShapeDrawable createSnapGraphic(float snapCircleRadius) {
		ShapeDrawable mShape = new ShapeDrawable(new OvalShape());
		mShape.getPaint().setColor(0xff00ff00);
		mShape.getPaint().setAlpha(128);
		
		// The oval fills a square of twice the radius, e.g. radius 8 gives a 16 by 16 box.
		int shapeBounds = Math.round(2.0f*snapCircleRadius);
		
		// Also sets m_snapRect, which draw() later moves, so this must run before any draw.
		m_snapRect = new Rect(0,0,0,0);
		m_snapRect.set(0, 0, shapeBounds, shapeBounds);
		mShape.setBounds(m_snapRect);
		
		return mShape;
	}
	
	public void update(float endX,
					   float endY,
					   boolean shouldDraw,
					   FCBodyObject endingGumdrop) {
		m_endX = endX;
		m_endY = endY;
		m_shouldDraw = shouldDraw;
		m_endingGumdrop = endingGumdrop;
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn unless shouldDraw is set and an ending gumdrop is given; endX and endY
		// are not used here.
		if (m_shouldDraw) {
			//draw a circle around the end point thing
			if (null != m_endingGumdrop) {
				//snapping to a gumdrop. draw it around that
				m_snapRect.offsetTo((int)(m_endingGumdrop.m_centerX - m_snapRadius), (int)(m_endingGumdrop.m_centerY - m_snapRadius));
				m_snapGraphic.setBounds(m_snapRect);
				m_snapGraphic.draw(canvas);
			}
		}
	}
}
