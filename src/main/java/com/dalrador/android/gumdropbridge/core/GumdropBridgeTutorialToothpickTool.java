package com.dalrador.android.gumdropbridge.core;

import android.graphics.Color;
import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.FCPhysicsSurface2D;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeTutorialActivity;
import com.dalrador.android.gumdropcore.Gumdrop;
import com.dalrador.android.gumdropcore.GumdropGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.tools.ToothpickTool;

/**
 * Toothpick tool that only draws from one chosen gumdrop to one chosen end point, set per tutorial
 * step by setAllowed.
 */
public class GumdropBridgeTutorialToothpickTool extends ToothpickTool
{
	// The layer our movement circles are drawn on.
	public static final int CIRCLE_DRAW_LAYER = 7;

	// Basic member variables.
	protected boolean m_allowedToDraw = false;
	protected Gumdrop m_restrictedStart;
	protected int m_restrictedEndX;
	protected int m_restrictedEndY;
	
	// This circle marks our allowed movement start point.
	protected GumdropBridgeTutorialCircularMarker m_startCircle = 
		new GumdropBridgeTutorialCircularMarker(Color.YELLOW);
	
	// This circle marks our allowed movement end point.
	protected GumdropBridgeTutorialCircularMarker m_endCircle = 
		new GumdropBridgeTutorialCircularMarker(Color.GREEN);
	
	public GumdropBridgeTutorialToothpickTool(GumdropGameActivity gameActivity, int toothpickType, 
		float costPerUnit)
	{
		super(gameActivity, toothpickType, costPerUnit);
	}
	
	// Call this from the GumdropBridgeTutorialActivity when advancing to a new step which 
	// allows movement with this tool.
	public void setAllowed(int x1, int y1, int x2, int y2)
	{
		GumdropGameWorld gameWorld = getGameWorld();
		if (null != gameWorld)
		{
			m_allowedToDraw = true;
			
			// Note that the allowed movement start point *must* be on a gumdrop. We'll return an 
			// illegal-start result if we haven't grabbed one within our legal snap tolerance (so 
			// trying to draw anywhere else just won't work).
			m_restrictedStart = gameWorld.getNearestGumdrop(x1, y1);
			// Every later start check compares against this exact gumdrop, so it must exist.
			if (null == m_restrictedStart)
			{
				throw new RuntimeException("Couldn't find a gumdrop close enough to (" + x1 + ", " + y1 + ")!");
			}
			m_restrictedEndX = x2;
			m_restrictedEndY = y2;
			
			// Set up our visual markers of the allowed start and end points.
			m_startCircle.setPosition(x1, y1);
			m_endCircle.setPosition(x2, y2);
			// Exception: don't add the circles if we're resetting.
			if (!((GumdropBridgeTutorialActivity)m_gameActivity).isResetting())
			{
				// Circles go on layer 7; during a reset they are positioned but not added.
				gameWorld.addDrawable(CIRCLE_DRAW_LAYER, m_startCircle);
				gameWorld.addDrawable(CIRCLE_DRAW_LAYER, m_endCircle);
			}
		}
	}
	
	/********************************************************************************************
	 * Overridden toothpick tool base class methods.
	 * These contain the bulk of our custom tutorial toothpick tool behavior. The end result is 
	 * that we only allow restricted movement along a drawn-in restricted path (and that movement 
	 * must start and end on the correct gumdrops). 
	 ********************************************************************************************/
	
	// If we don't start on our specified start point (and this is allowed to draw), return an illegal start.
	@Override
	protected boolean onValidateStartingPoint(MotionEvent downEvent)
	{
		// Fails unless drawing is allowed, the touch lies within radius plus snap threshold of the
		// nearest gumdrop, and that gumdrop is the restricted start.
		boolean success = false;
		if (m_allowedToDraw)
		{
			GumdropGameWorld gameWorld = getGameWorld();
			if (null != gameWorld)
			{
				// Grab the start point.
				FCPhysicsViewport2D gameViewport = m_gameActivity.m_gameViewport;
				float worldStartX = gameViewport.getWorldXFromDisplayX(downEvent.getX());
				float worldStartY = gameViewport.getWorldYFromDisplayY(downEvent.getY());
				
				// Make sure the point is actually close enough to the gumdrop we want it to snap to. 
				// If so, set that as our starting point.
				Gumdrop nearestGumdrop = gameWorld.getNearestGumdrop(worldStartX, worldStartY);
				if (null != nearestGumdrop)
				{
					float distance = FCUtility.getLineDistance(nearestGumdrop.m_centerX, nearestGumdrop.m_centerY, 
						worldStartX, worldStartY);
					if (!(distance > (nearestGumdrop.m_radius + getSnapThreshold())) && (nearestGumdrop == m_restrictedStart))
					{
						m_startingGumdrop = nearestGumdrop;
						success = true;
					}
				}
			}
		}
		return success;
	}
	
	// If we're not supposed to be drawing or the toothpick isn't on a valid path, return as 
	// in error. Otherwise we'll add and update the toothpick.
	@Override
	protected void onDragStop(MotionEvent downEvent, MotionEvent upEvent)
	{
		GumdropGameWorld gameWorld = getGameWorld();
		if (null != gameWorld)
		{
			FCPhysicsViewport2D gameViewport = m_gameActivity.m_gameViewport;
			// The final touch point is converted and run through updateToolState so the checks
			// below use the constrained end and the ending gumdrop.
			m_lastWorldX = gameViewport.getWorldXFromDisplayX(upEvent.getX());
			m_lastWorldY = gameViewport.getWorldYFromDisplayY(upEvent.getY());
			updateToolState(gameWorld);
			
			boolean toothpickAdded = false;
			// Drags shorter than 20 world units, or colliding ones, are never added.
			if ((m_length >= 20.0f) && !m_colliding)
			{
				if (null != m_endingGumdrop)
				{
					// IMPORTANT: we have to check if we ended on the restricted stopping point as well as on the 
					// correct gumdrop. This is to ensure the player can't simply tap two gumdrops in a row to 
					// make progress through the tutorial.
					float endGumdropDistance = FCUtility.getLineDistance(m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY, 
						m_restrictedEndX, m_restrictedEndY);
					// The ending gumdrop must lie within its radius plus snap threshold of the
					// restricted end point, so any other gumdrop is rejected.
					boolean validEndGumdrop = (endGumdropDistance < (m_endingGumdrop.m_radius + getSnapThreshold()));
					if (validEndGumdrop)
					{
						float len = FCUtility.getLineDistance(m_startingGumdrop.m_centerX, m_startingGumdrop.m_centerY,
							m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY);
						toothpickAdded = addToothpick(gameWorld, m_startingGumdrop, m_endingGumdrop, len);
					}
				}
				else
				{
					// Check if we ended at our restricted stopping point. If so go ahead and add the toothpick.
					float pointDistance = FCUtility.getLineDistance(m_constrainedEndX, m_constrainedEndY, 
						m_restrictedEndX, m_restrictedEndY);
					// With no ending gumdrop, the constrained end must fall within 20 plus the
					// snap threshold of the restricted end point.
					boolean validEndPoint = (pointDistance < (20.0f + getSnapThreshold()));
					if (validEndPoint)
					{
						float len = FCUtility.getLineDistance(m_restrictedStart.m_centerX, m_restrictedStart.m_centerY, 
							m_restrictedEndX, m_restrictedEndY);
						// The length is taken from the restricted start to the restricted end
						// point, not to the actual release point.
						toothpickAdded = addToothpick(gameWorld, m_startingGumdrop, m_restrictedEndX, m_restrictedEndY,
							len);
					}
				}
			}
			if (toothpickAdded)
			{
				// We drew a toothpick, remove our drag helpers.
				m_progressDrawable = null;
				m_snapDrawable = null;
				// We also want to remove the circular markers.
				gameWorld.removeDrawable(CIRCLE_DRAW_LAYER, m_startCircle);
				gameWorld.removeDrawable(CIRCLE_DRAW_LAYER, m_endCircle);
				// Drawing is disabled until the next setAllowed, so one step yields exactly one
				// toothpick.
				m_allowedToDraw = false;
				// Finally, tell the tutorial activity that we drew our toothpick so it can advance 
				// the tutorial.
				((GumdropBridgeTutorialActivity)m_gameActivity).advanceTutorial();
			}
			else
			{
				// Add failed for some reason (probably not a restricted end point), remove 
				// our drag helpers and restore the tools resources.
				removeAndResetDrawables();
				m_gameActivity.updateResourceDisplay();
			}
			
			// Clean up the viewport.
			m_gameActivity.setClipMode(FCPhysicsSurface2D.CLIP_MODE_NONE);
			m_gameActivity.setCustomClipFullDrawFrequency(0);
		}
	}
	
	// Only show the snap marker on the restricted end gumdrop.
 	@Override
	protected synchronized void updateToolState(GumdropGameWorld gameWorld)
	{
		// Update the last saved world point with the new end point, constraining it 
		// to the max toothpick length.
		float startX = m_startingGumdrop.m_centerX, startY = m_startingGumdrop.m_centerY;
		float endX = m_lastWorldX, endY = m_lastWorldY;
		float angle = (float)Math.toDegrees(Math.atan2(endY - startY, endX - startX));
		float length = FCUtility.getLineDistance(startX, startY, endX, endY);
		if (length > m_maxToothpickLength)
		{
			float ratio = m_maxToothpickLength / length;
			length = m_maxToothpickLength;
			float diffX = endX - startX;
			float diffY = endY - startY;
			diffX *= ratio;
			diffY *= ratio;
			endX = startX + diffX;
			endY = startY + diffY;
		}
		m_constrainedEndX = endX;
		m_constrainedEndY = endY;
		m_length = length;
		// Looked up at the constrained end, so a gumdrop beyond maximum reach cannot be chosen.
		m_endingGumdrop = getEndingGumdrop(gameWorld, endX, endY);
		
		// Check for collisions.
		boolean colliding;
		if (null != m_endingGumdrop)
		{
			updateCollisionShapes(m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY);
			colliding = isColliding(gameWorld);
			// If we're apparently already colliding with the ending gumdrop, just 
			// disregard it (we'll check for collisions again below anyway).
			if (colliding)
			{
				// If snapping to the gumdrop collides, it is dropped and the collision check is
				// repeated at the raw end point.
				m_endingGumdrop = null;
				updateCollisionShapes(endX, endY);
				colliding = isColliding(gameWorld);
			}
		}
		else
		{
			updateCollisionShapes(endX, endY);
			colliding = isColliding(gameWorld);
		}
		// We re-saved the length a bit further back, but if the ending gumdrop was valid, 
		// re-save it here.
		if (null != m_endingGumdrop)
		{
			// When snapped, the gumdrop-to-gumdrop distance replaces the constrained length, and
			// that value is the one charged for resources.
			m_length = FCUtility.getLineDistance(m_startingGumdrop.m_centerX, m_startingGumdrop.m_centerY,
				m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY);
		}
		m_colliding = colliding;
		
		// Update our starting and ending gumdrop markers.
		m_progressDrawable.update(length, angle, endX, endY, colliding, m_endingGumdrop);
		if (null != m_endingGumdrop)
		{
			// Use some checking logic here as well.
			float endGumdropDistance = FCUtility.getLineDistance(m_endingGumdrop.m_centerX, m_endingGumdrop.m_centerY, 
				m_restrictedEndX, m_restrictedEndY);
			boolean validEndGumdrop = (endGumdropDistance < (m_endingGumdrop.m_radius + getSnapThreshold()));
			// If we're on the correct ending drop, mark it as such. Otherwise don't show a 
			// marker at all.
			if (validEndGumdrop)
			{
				m_snapDrawable.update(endX, endY, !colliding, m_endingGumdrop);
			}
			else
			{
				// A wrong gumdrop gets no snap marker, so only the restricted end appears
				// snappable.
				m_snapDrawable.update(endX, endY, !colliding, null);
			}
		}
		else
			m_snapDrawable.update(endX, endY, !colliding, null);

		// Shows a preview of the resources left after this toothpick.
		float newResources = gameWorld.m_resourceCounter.m_availableResources - (m_length * m_costPerUnit);
		m_gameActivity.updateResourceDisplay(newResources);
	}
	
	/********************************************************************************************
	 * Custom public methods specific to this tool.
	 ********************************************************************************************/
	
	// Removes the current step's markers and stops allowing drawing.
	public void clearStep()
	{
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld)m_gameActivity.m_gameWorld;
		if (null != gameWorld)
		{
			gameWorld.removeDrawable(CIRCLE_DRAW_LAYER, m_startCircle);
			gameWorld.removeDrawable(CIRCLE_DRAW_LAYER, m_endCircle);
			m_allowedToDraw = false;
		}
	}

}
