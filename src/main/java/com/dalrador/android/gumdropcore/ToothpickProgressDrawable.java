/*
 * Draws the toothpick that is still being placed, as a stick from a starting gumdrop body to an
 * end point, with a gumdrop graphic at each end. The caller pushes the latest geometry through
 * update, and draw reads only those stored fields, so each frame shows whatever the last update
 * set. A non-null ending body makes both ends come from the two bodies' centers. Otherwise the
 * stick is built from the stored angle and length, while the end gumdrop is placed at endX/endY;
 * neither is derived from the other here. The collision flag sets the stick's end stress and is
 * passed to the end gumdrop.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;

import com.dalrador.android.fcphysics2d.drawable.FCNonPhysicsDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;

public class ToothpickProgressDrawable extends FCNonPhysicsDrawable2D {
	protected FCBodyObject m_startingGumdrop;
	protected FCBodyObject m_endingGumdrop;           //null if angle+length are used to draw
	
	protected ToothpickGraphic m_toothpickGraphic;
	protected GumdropGraphic m_gumdropGraphic;
	
	//values that get updated
	protected int m_toothpickType;
	protected float m_length = 0.0f;
	protected float m_angle = 0.0f;
	protected float m_endX;
	protected float m_endY;
	protected boolean m_colliding;

	public ToothpickProgressDrawable(FCBodyObject startingGumdrop, int toothpickType, float toothPickThickness, int toothpickMiddleColor, 
									 int toothPickStartEndColor, float gumdropRadius, int gumdropMiddleColor, 
									 int gumdropStartEndColor, float gumdropSnapCircleRadius) {
		m_startingGumdrop = startingGumdrop;
		m_endingGumdrop = null;
		
		m_toothpickType = toothpickType;
		// Both graphics come from getGraphic factories built from thickness, radius and colors,
		// and are kept for every later draw.
		m_toothpickGraphic = ToothpickGraphic.getGraphic(toothPickThickness, toothpickMiddleColor, toothPickStartEndColor);
		m_gumdropGraphic = GumdropGraphic.getGraphic(gumdropRadius, gumdropMiddleColor, gumdropStartEndColor);
	}
	
	/**
	 * Every call overwrites all six values, so a null endingGumdrop switches the next draw to the
	 * angle-and-length path.
	 */
	public void update(float length,
									 float angle,
									 float endX,
									 float endY,
									 boolean touchingEndGumdrop, 
									 FCBodyObject endingGumdrop) {
		m_length = length;
		m_angle = angle;
		m_endX = endX;
		m_endY = endY;
		m_colliding = touchingEndGumdrop;
		m_endingGumdrop = endingGumdrop;
	}

	@Override
	public void draw(Canvas canvas) {
		// The stress factor is only ever 0 or 1 here, so a collision shows full stress and
		// anything else shows none.
		float endStressFactor = 0.0f;
		if (m_colliding) {
			endStressFactor = 1.0f;
		}
		
		if (null != m_endingGumdrop) {
			//draw using the gumdrop
			m_toothpickGraphic.drawByCoords(canvas, 
							 m_startingGumdrop.m_centerX,
							 m_startingGumdrop.m_centerY,
							 m_endingGumdrop.m_centerX,
							 m_endingGumdrop.m_centerY,
							 endStressFactor, 
							 false, false, false);
			
			//draw beginning and end gumdrops
			m_gumdropGraphic.draw(canvas, m_startingGumdrop.m_centerX, m_startingGumdrop.m_centerY, m_gumdropGraphic.m_radius);
			// Only the end gumdrop gets the collision flag; the starting one is always drawn
			// without it.
			m_gumdropGraphic.draw(canvas, m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY, m_gumdropGraphic.m_radius, m_colliding);
		}
		else {
			//draw using angle and length
			m_toothpickGraphic.drawByAngle(canvas,
							 m_startingGumdrop.m_centerX,
							 m_startingGumdrop.m_centerY,
							 m_angle,
							 m_length,
							 endStressFactor, 
							 false, false, false);			
			
			//draw beginning and end gumdrops
			m_gumdropGraphic.draw(canvas, m_startingGumdrop.m_centerX, m_startingGumdrop.m_centerY, m_gumdropGraphic.m_radius);
			// Before the first update, endX and endY still hold their default 0, so the end
			// gumdrop would be drawn at the origin.
			m_gumdropGraphic.draw(canvas, m_endX, m_endY, m_gumdropGraphic.m_radius, m_colliding);
		}
	}
}
