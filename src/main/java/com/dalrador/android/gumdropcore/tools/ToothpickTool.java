/*
 * Lets the player drag out a toothpick from an existing gumdrop, either to another gumdrop or to
 * an empty point where a new gumdrop is created. onValidateStartingPoint must accept a touch and
 * store m_startingGumdrop before any drag callback runs, because every later step reads that
 * gumdrop's centre. On each move, updateToolState clamps the end to the affordable length, tries
 * to snap to a nearby gumdrop, runs collision tests and refreshes the preview drawables.
 * onDragStop repeats that update with the final event and, if the result is long enough and
 * collision-free, queues the toothpick on the game thread; otherwise it removes the preview.
 */
package com.dalrador.android.gumdropcore.tools;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.geometry.FCCircle;
import com.dalrador.android.fcgeneral.geometry.FCLine;
import com.dalrador.android.fcgeneral.geometry.FCShape;
import com.dalrador.android.fcgeneral.touchscreen.FCDragTool;
import com.dalrador.android.fcphysics2d.FCPhysicsSurface2D;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.gumdropcore.Gumdrop;
import com.dalrador.android.gumdropcore.GumdropGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.GumdropGraphic;
import com.dalrador.android.gumdropcore.SupportToothpick;
import com.dalrador.android.gumdropcore.SupportToothpickDrawable;
import com.dalrador.android.gumdropcore.SurfaceToothpick;
import com.dalrador.android.gumdropcore.SurfaceToothpickDrawable;
import com.dalrador.android.gumdropcore.ToothpickProgressDrawable;
import com.dalrador.android.gumdropcore.ToothpickProgressSnapDrawable;
import com.dalrador.android.gumdropcore.geometry.GumdropCircle;
import com.dalrador.android.gumdropcore.geometry.GumdropCoreLine;
import com.dalrador.android.gumdropcore.geometry.SupportToothpickLine;
import com.dalrador.android.gumdropcore.geometry.SurfaceToothpickLine;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag state lives in fields shared by the callbacks below; resetState clears the gumdrops and
 * preview drawables between drags.
 */
public class ToothpickTool extends FCDragTool 
{
	/**
	 * Compared with GumdropGameWorld.TOOTHPICK_TYPE_SURFACE and TOOTHPICK_TYPE_SUPPORT to choose
	 * the length cap, preview colours and which toothpick the game world adds.
	 */
	protected int m_toothpickType;
	
	/**
	 * Resources per world unit of length; it divides the available resources to get an affordable
	 * length and multiplies m_length for the live resource preview.
	 */
	protected float m_costPerUnit;
	
	/**
	 * Converted to world units by getSnapThreshold, so snapping reach is a fixed physical distance
	 * on screen.
	 */
	protected float m_snapThresholdInches;
	
	protected GumdropGameActivity m_gameActivity;
	protected float m_lastWorldX;
	protected float m_lastWorldY;
	/**
	 * The touch point pulled back along the ray from the start centre so that it is never farther
	 * than m_maxToothpickLength; used as the end when nothing is snapped.
	 */
	protected float m_constrainedEndX;
	protected float m_constrainedEndY;
	/**
	 * Compared with a squared drag distance, so no square root is needed to decide whether the
	 * edge lines are built.
	 */
	protected float m_gumdropRadiusSquared;
	/**
	 * Result of the last updateToolState; a true value blocks the commit in onDragStop.
	 */
	protected boolean m_colliding;
	/**
	 * The clamped drag length, or the centre-to-centre distance when snapped; onDragStop requires
	 * at least 20 and passes it on as the charged length.
	 */
	protected float m_length;
	protected Gumdrop m_startingGumdrop;
	protected Gumdrop m_endingGumdrop;
	protected float m_maxToothpickLength;
	/**
	 * Circle the size of a default gumdrop, moved to the end point to test whether a new gumdrop
	 * would fit there.
	 */
	protected FCCircle m_collisionCircle;
	/**
	 * The start-to-end centre line, clipped at both ends; collision lines one and two are copies
	 * shifted sideways by m_toothpickHalfHeight to the toothpick's two edges.
	 */
	protected FCLine m_centerCollisionLine;
	protected FCLine m_collisionLineOne;
	protected FCLine m_collisionLineTwo;
	/**
	 * False when the end is within one gumdrop radius of the start, in which case isColliding
	 * skips both edge lines.
	 */
	protected boolean m_checkCollisionLines;
	protected float m_toothpickHalfHeight;
	/**
	 * Distance from a gumdrop centre along the centre line to where an edge line offset by the
	 * half height leaves the gumdrop circle; for a radius of 13 and half height 5 it is sqrt(169 -
	 * 25) = 12.
	 */
	protected float m_collisionClipLength;
	/**
	 * Scratch lists reused on every move event; each is cleared before the game world or collision
	 * grid fills it.
	 */
	protected List<FCBodyObject> m_sortedGumdrops;
	protected ArrayList<FCShape> m_lineCollisions;
	protected ArrayList<FCShape> m_circleCollisions;
	protected ToothpickProgressDrawable m_progressDrawable;
	protected ToothpickProgressSnapDrawable m_snapDrawable;
	/**
	 * Snap circle radius in world units, also used as clip padding while snapped.
	 */
	protected float m_snapCircleRadius;
	
	public ToothpickTool(GumdropGameActivity gameActivity, int toothpickType, float costPerUnit)
	{
		super(gameActivity);
		m_gameActivity = gameActivity;
		m_toothpickType = toothpickType;
		m_costPerUnit = costPerUnit;
		m_snapThresholdInches = 0.1F;
		m_sortedGumdrops = new ArrayList<FCBodyObject>();
		m_lineCollisions = new ArrayList<FCShape>();
		m_circleCollisions = new ArrayList<FCShape>();
		m_centerCollisionLine = new FCLine(0.0F,0.0F,0.0F,0.0F);
		m_collisionLineOne = new FCLine(0.0F,0.0F,0.0F,0.0F);
		m_collisionLineTwo = new FCLine(0.0F,0.0F,0.0F,0.0F);	
		float gumdropRadius = GumdropGameWorld.DEFAULT_GUMDROP_RADIUS;
		m_collisionCircle = new FCCircle(0.0F,0.0F,gumdropRadius);
		m_toothpickHalfHeight = 5.0F;
		// Requires the gumdrop radius to be at least the half height of 5; a smaller radius gives
		// the square root of a negative number, which is NaN.
		m_collisionClipLength = (float)Math.sqrt((gumdropRadius * gumdropRadius) - (m_toothpickHalfHeight * m_toothpickHalfHeight));
		m_gumdropRadiusSquared = gumdropRadius * gumdropRadius;
		m_startingGumdrop = null;
		m_progressDrawable = null;
		m_snapDrawable = null;
		m_maxToothpickLength = 0.0F;
		m_lastWorldX = 0.0F;
		m_lastWorldY = 0.0F;
		m_constrainedEndX = 0.0F;
		m_constrainedEndY = 0.0F;
		m_length = 0.0F;
	}
	
	/**
	 * The cast result can be null; each caller checks before using it.
	 */
	protected GumdropGameWorld getGameWorld()
	{
		return (GumdropGameWorld)m_gameActivity.m_gameWorld;
	}
	
	/**
	 * Goes inches to pixels to world units, so the reach stays the same on screen whatever the
	 * zoom or screen density.
	 */
	protected float getSnapThreshold()
	{
		FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
		int pixelDistance = FCUtility.inchesToPixels(m_gameActivity,m_snapThresholdInches);
		return viewport.getWorldUnitsFromDisplayUnits(pixelDistance);
	}
	
	/**
	 * The lesser of the type's length cap and what the resources can pay for; with 300 available
	 * and a cost of 2 the affordable length is 150, so a cap of 200 gives 150. Any type other than
	 * surface uses the support cap.
	 */
	protected float getMaxToothpickLength(GumdropGameWorld gameWorld)
	{
		return (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == m_toothpickType ?
				Math.min(gameWorld.m_maxSurfaceToothpickLength,gameWorld.m_resourceCounter.m_availableResources / m_costPerUnit) :
				Math.min(gameWorld.m_maxSupportToothpickLength,gameWorld.m_resourceCounter.m_availableResources / m_costPerUnit));
	}
	
	/**
	 * Accepts the touch only if it lies within the nearest gumdrop's radius plus the snap
	 * threshold of its centre; for a radius of 20 and a threshold of 6 that is 26 world units. On
	 * success the gumdrop becomes the drag's start.
	 */
	@Override
	protected boolean onValidateStartingPoint(MotionEvent event)
	{
		boolean rval = false;

		GumdropGameWorld gameWorld = getGameWorld();
		if (gameWorld != null)
		{
			FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
			float worldX = viewport.getWorldXFromDisplayX(event.getX());
			float worldY = viewport.getWorldYFromDisplayY(event.getY());
			Gumdrop startingGumdrop = gameWorld.getNearestGumdrop(worldX,worldY);
			if (null != startingGumdrop)
			{
				float distance = FCUtility.getLineDistance(startingGumdrop.m_centerX,startingGumdrop.m_centerY,worldX,worldY);
				if (distance <= (startingGumdrop.m_radius + getSnapThreshold()))
				{
					m_startingGumdrop = startingGumdrop;
					rval = true;
				}
			}
		}
		
		return rval;
	}

	/**
	 * Builds the redraw rectangle from the start centre, the constrained end and, when snapped,
	 * the ending gumdrop's centre. The padding is the snap circle radius plus 2 when snapped and
	 * 22 otherwise, and the edges are floored and ceiled outward so the integer rectangle covers
	 * the float box.
	 */
	protected void updateCustomClip()
	{
		Gumdrop startGumdrop = m_startingGumdrop;
		Gumdrop endGumdrop = m_endingGumdrop;
		
		float clipLeft = Math.min(startGumdrop.m_centerX,m_constrainedEndX);
		float clipTop = Math.min(startGumdrop.m_centerY,m_constrainedEndY);
		float clipRight = Math.max(startGumdrop.m_centerX,m_constrainedEndX);
		float clipBottom = Math.max(startGumdrop.m_centerY,m_constrainedEndY);
		if (endGumdrop != null)
		{
			clipLeft = Math.min(clipLeft,endGumdrop.m_centerX);
			clipTop = Math.min(clipTop,endGumdrop.m_centerY);
			clipRight = Math.max(clipRight,endGumdrop.m_centerX);
			clipBottom = Math.max(clipBottom,endGumdrop.m_centerY);
		}
		
		float padding = 22.0F;
		
		float circlePadding = m_snapCircleRadius + 2.0F;
		
		if (endGumdrop != null)
		{
			clipLeft -= circlePadding;
			clipTop -= circlePadding;
			clipRight += circlePadding;
			clipBottom += circlePadding;
		}
		else
		{
			clipLeft -= padding;
			clipTop -= padding;
			clipRight += padding;
			clipBottom += padding;
		}
		
		m_gameActivity.setCustomClip((int)Math.floor(clipLeft),(int)Math.floor(clipTop),(int)Math.ceil(clipRight),(int)Math.ceil(clipBottom));
	}
	
	/**
	 * Sets the end to the touch point, switches to buffered custom clipping, fixes the length cap
	 * for the whole drag, and creates fresh preview drawables on two layers. These drawables are
	 * later removed either by the queued game-thread task or by removeAndResetDrawables.
	 */
	@Override
	protected void onDragStart(MotionEvent first, MotionEvent event)
	{			
		GumdropGameWorld gameWorld = getGameWorld();
		if (gameWorld != null)
		{					
			FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
			m_lastWorldX = viewport.getWorldXFromDisplayX(event.getX());
			m_lastWorldY = viewport.getWorldYFromDisplayY(event.getY());
			m_constrainedEndX = m_lastWorldX;
			m_constrainedEndY = m_lastWorldY;
			
			// Runs before the length cap is computed, because the clip uses only the raw touch
			// point at this stage.
			updateCustomClip();
			m_gameActivity.setCustomClipFullDrawFrequency(20);
			m_gameActivity.setClipMode(FCPhysicsSurface2D.CLIP_MODE_CUSTOM_BUFFERED);
			
			m_maxToothpickLength = getMaxToothpickLength(gameWorld);
			
			updateCollisionShapes(m_lastWorldX,m_lastWorldY);
			m_colliding = false;
			
			int innerColor;
			int outerColor;
			if (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == m_toothpickType)
			{
				innerColor = SurfaceToothpickDrawable.INNER_COLOR;
				outerColor = SurfaceToothpickDrawable.OUTER_COLOR;
			}
			else
			{
				innerColor = SupportToothpickDrawable.INNER_COLOR;
				outerColor = SupportToothpickDrawable.OUTER_COLOR;
			}
			// 0.3 inch converted to world units, never less than 40, so the snap circle stays
			// visible at any zoom.
			float radius = FCUtility.inchesToPixels(m_gameActivity,0.3F);
			radius = Math.max(viewport.getWorldUnitsFromDisplayUnits(radius),40.0F);
			m_snapCircleRadius = radius;
			m_progressDrawable = new ToothpickProgressDrawable(m_startingGumdrop, m_toothpickType, GumdropGameWorld.DEFAULT_TOOTHPICK_WIDTH,
															   innerColor, outerColor, GumdropGameWorld.DEFAULT_GUMDROP_RADIUS,
															   GumdropGraphic.CENTER_MAGENTA, GumdropGraphic.EDGE_MAGENTA, radius);
			
			m_snapDrawable = new ToothpickProgressSnapDrawable(radius);
			
			gameWorld.addDrawable(GumdropGameWorld.GUMDROP_DRAW_LAYER, m_progressDrawable);
			gameWorld.addDrawable(GumdropGameWorld.TOOTHPICK_TOOL_SNAP_DRAW_LAYER, m_snapDrawable);
		}
	}

	/**
	 * updateToolState runs before updateCustomClip because the clip reads the constrained end and
	 * ending gumdrop that the update has just set.
	 */
	@Override
	protected void onDrag(MotionEvent first, MotionEvent event, float distanceX, float distanceY)
	{
		GumdropGameWorld gameWorld = getGameWorld();
		if (gameWorld != null)
		{
			FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
			m_lastWorldX = viewport.getWorldXFromDisplayX(event.getX());
			m_lastWorldY = viewport.getWorldYFromDisplayY(event.getY());

			updateToolState(gameWorld);
			updateCustomClip();
		}
	}
	
	/**
	 * Repeats the state update with the final event, so the commit uses exactly what the last
	 * preview showed.
	 */
	@Override
	protected void onDragStop(MotionEvent first, MotionEvent last)
	{
		GumdropGameWorld gameWorld = getGameWorld();
		if (gameWorld != null)
		{
			FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
			m_lastWorldX = viewport.getWorldXFromDisplayX(last.getX());
			m_lastWorldY = viewport.getWorldYFromDisplayY(last.getY());

			updateToolState(gameWorld);
			
			boolean success = false;
			if (m_length >= 20.0F && !m_colliding)
			{
				float startX = m_startingGumdrop.m_centerX;
				float startY = m_startingGumdrop.m_centerY;
				Gumdrop endingGumdrop = m_endingGumdrop;
				if (endingGumdrop != null)
				{
					// Snapped case: the toothpick spans the two gumdrop centres, so its charged
					// length is their distance.
					float exactLength = FCUtility.getLineDistance(
							startX,
							startY,
							endingGumdrop.m_centerX,
							endingGumdrop.m_centerY);
					success = addToothpick(gameWorld,m_startingGumdrop,m_endingGumdrop,exactLength);
				}
				else
				{
					// Pick a whole-number end point that keeps the toothpick within its length.
					float length = m_length;
					// Tries, in order, the rounded point, the rounded X with the other integer Y,
					// and the other integer X with the rounded Y, keeping the first that lies
					// within length of the start. For a start at (0,0), an end at (6.4,7.6) and a
					// length of 9.936, (6,8) is 10 away and is rejected, while (6,7) is 9.22 away
					// and is kept.
					float refinedEndX = m_constrainedEndX;
					float refinedEndY = m_constrainedEndY;
					float roundedX = Math.round(refinedEndX);
					float roundedY = Math.round(refinedEndY);
					float floorX = (float)Math.floor(refinedEndX);
					float floorY = (float)Math.floor(refinedEndY);
					float ceilX = (float)Math.ceil(refinedEndX);
					float ceilY = (float)Math.ceil(refinedEndY);
					// The neighbouring integer on the side away from the rounded value; for 7.6 it
					// is 7. For a value that is already whole, floor, ceil and round are all
					// equal, so this gives the same value.
					float crossFloorX = (roundedX == floorX ? ceilX : floorX);
					float crossFloorY = (roundedY == floorY ? ceilY : floorY);
					if (FCUtility.getLineDistance(startX,startY,roundedX,roundedY) <= length)
					{
						refinedEndX = roundedX;
						refinedEndY = roundedY; 
					}
					else if (FCUtility.getLineDistance(startX,startY,roundedX,crossFloorY) <= length)
					{
						refinedEndX = roundedX;
						refinedEndY = crossFloorY;
					}
					else if (FCUtility.getLineDistance(startX,startY,crossFloorX,roundedY) <= length)
					{
						refinedEndX = crossFloorX;
						refinedEndY = roundedY;
					}
					else
					{
						// Last resort: both coordinates take the neighbouring integer, and no
						// length check is made.
						refinedEndX = (roundedX == floorX ? ceilX : floorX);
						refinedEndY = (roundedY == floorY ? ceilY : floorY);
					}
					// Passes m_length, not the distance to the refined point, as the charged
					// length.
					success = addToothpick(gameWorld,m_startingGumdrop,refinedEndX,refinedEndY,length);
				}
			}
			
			// On success the queued task removes the drawables, so the fields are only dropped
			// here. On failure the resource display is restored and the preview is removed at
			// once.
			if (success)
			{
				m_progressDrawable = null;
				m_snapDrawable = null;
			}
			else
			{
				m_gameActivity.updateResourceDisplay();
				removeAndResetDrawables();
			}
			
			// Runs on both paths, so clipping always ends with the drag.
			m_gameActivity.setClipMode(FCPhysicsSurface2D.CLIP_MODE_NONE);
			m_gameActivity.setCustomClipFullDrawFrequency(0);
		}
	}
	
	/**
	 * Creates the ending gumdrop at the rounded point first, then hands off to the
	 * gumdrop-to-gumdrop overload.
	 */
	protected boolean addToothpick(
			final GumdropGameWorld gameWorld,
			final Gumdrop startingGumdrop,
			final float refinedEndX,
			final float refinedEndY,
			final float exactLength)
	{
		Gumdrop endingGumdrop = gameWorld.addGumdrop(refinedEndX,refinedEndY,GumdropGameWorld.DEFAULT_GUMDROP_RADIUS,false);
		return addToothpick(gameWorld,startingGumdrop,endingGumdrop,exactLength);
	}
	
	/**
	 * Returns false for a toothpick from a gumdrop to itself, or when the two are already joined;
	 * the second case calls onToothpickExists. Otherwise it queues the work and returns true right
	 * away, so true means queued, not yet added.
	 */
	protected boolean addToothpick(
			final GumdropGameWorld gameWorld,
			final Gumdrop startingGumdrop,
			final Gumdrop endingGumdrop,
			final float exactLength)
	{
		boolean rval = false;
		
		if (startingGumdrop != endingGumdrop)
		{
			if (toothpickExists(startingGumdrop, endingGumdrop))
			{
				onToothpickExists(startingGumdrop, endingGumdrop);
			}
			else
			{
				// Copied into finals because onDragStop nulls the fields after a true result,
				// possibly before the task runs.
				final ToothpickProgressDrawable progressDrawable = m_progressDrawable;
				final ToothpickProgressSnapDrawable snapDrawable = m_snapDrawable;
				final Runnable addToothpickTask =
					new Runnable()
					{
						@Override
						public void run()
						{
							if (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == m_toothpickType)
							{
								// The charge uses the game world's supplied cost per unit times
								// the exact length, not m_costPerUnit.
								gameWorld.addSurfaceToothpick(startingGumdrop,endingGumdrop,gameWorld.supplySurfaceToothpickCostPerUnit() * exactLength);
								m_gameActivity.updateResourceDisplay();
								m_gameActivity.updateUndoButtonStates();
							}
							else if (GumdropGameWorld.TOOTHPICK_TYPE_SUPPORT == m_toothpickType)
							{
								gameWorld.addSupportToothpick(startingGumdrop,endingGumdrop,gameWorld.supplySupportToothpickCostPerUnit() * exactLength);
								m_gameActivity.updateResourceDisplay();
								m_gameActivity.updateUndoButtonStates();
							}
							// Runs for any toothpick type, so the preview is removed even if
							// neither branch above matched.
							gameWorld.removeDrawable(GumdropGameWorld.GUMDROP_DRAW_LAYER, progressDrawable);
							gameWorld.removeDrawable(GumdropGameWorld.TOOTHPICK_TOOL_SNAP_DRAW_LAYER, snapDrawable);
						}
					};
				m_gameActivity.runOnGameThread(addToothpickTask);
			
				rval = true;
			}
		}
		
		return rval;
	}
	
	/**
	 * Also used by getEndingGumdrop to skip candidates that are already connected. It compares
	 * every joint pair, stopping at the first match, and needs both m_joints lists to be non-null.
	 */
	protected boolean toothpickExists(Gumdrop startingGumdrop,Gumdrop endingGumdrop)
	{
		// Same two gumdrops/boxes/joint already in use.
		boolean found = false;
		ArrayList<FCJointObject> startingGumdropJoints = startingGumdrop.m_joints;
		ArrayList<FCJointObject> endingGumdropJoints = endingGumdrop.m_joints;
		int startingSize = startingGumdropJoints.size();
		int i = 0;
		while (i < startingSize && !found)
		{
			FCJointObject first = startingGumdropJoints.get(i);
			int endingSize = endingGumdropJoints.size();
			int j = 0;
			while (j < endingSize && !found)
			{
				FCJointObject second = endingGumdropJoints.get(j);
				// This reports a match when the two gumdrops share a gumdrop distance joint, or when a
				// toothpick body on a joint of the start is also on a joint of the end. Only the
				// first joint's bodies are checked against both bodies of the second.
				boolean equalJoints = ((first == second) && (first.m_b2PieceSubtype == GumdropGameWorld.PIECE_SUBTYPE_GUMDROP_DISTANCE_JOINT));
				boolean bodyOneIsSharedToothpick = ((first.m_bodyOne.m_b2PieceType == GumdropGameWorld.PIECE_TYPE_TOOTHPICK) && 
											((first.m_bodyOne == second.m_bodyOne) || (first.m_bodyOne == second.m_bodyTwo)));
				boolean bodyTwoIsSharedToothpick = ((first.m_bodyTwo.m_b2PieceType == GumdropGameWorld.PIECE_TYPE_TOOTHPICK) &&
									((first.m_bodyTwo == second.m_bodyOne) || (first.m_bodyTwo == second.m_bodyTwo)));
				if (equalJoints || bodyOneIsSharedToothpick || bodyTwoIsSharedToothpick)
				{
					found = true;
				}
				++j;
			}
			++i;
		}
		
		return found;
	}
	
	/**
	 * Empty hook called when a commit is refused because the two gumdrops are already joined;
	 * subclasses can override it to react.
	 */
	public void onToothpickExists(Gumdrop startingGumdrop, Gumdrop endingGumdrop)
	{
		
	}
	

	/**
	 * The drawables are removed before the gumdrops are cleared.
	 */
	@Override
	public void resetState()
	{
		super.resetState();
		removeAndResetDrawables();
		m_startingGumdrop = null;
		m_endingGumdrop = null;
	}
	
	/**
	 * Walks the snappable gumdrops in the order the game world returns them, skipping the start.
	 * It stops at the first one whose edge is beyond the snap threshold of the point, and accepts
	 * the first that is within m_maxToothpickLength of the start and not already joined to it. It
	 * returns null when nothing qualifies.
	 */
	protected Gumdrop getEndingGumdrop(GumdropGameWorld gameWorld,float eventX,float eventY)
	{
		m_sortedGumdrops.clear();
		gameWorld.getSnappableGumdrops(eventX,eventY,m_sortedGumdrops);
		Gumdrop endingGumdrop = null;
		int size = m_sortedGumdrops.size();
		if (size != 0)
		{
			Gumdrop nearestGumdrop = null;
			int i = 0;
			while (i < size)
			{
				nearestGumdrop = (Gumdrop)m_sortedGumdrops.get(i);
				if (m_startingGumdrop != nearestGumdrop)
				{
					// Make sure it's close enough to the touch point.
					float distance = FCUtility.getLineDistance(nearestGumdrop.m_centerX,nearestGumdrop.m_centerY,eventX,eventY);
					if (distance > (nearestGumdrop.m_radius + getSnapThreshold()))
					{
						break;
					}
					
					// Make sure it's within reach of the starting gumdrop.
					distance = FCUtility.getLineDistance(m_startingGumdrop.m_centerX,m_startingGumdrop.m_centerY,nearestGumdrop.m_centerX,nearestGumdrop.m_centerY);
					if (!(distance > m_maxToothpickLength) && !toothpickExists(m_startingGumdrop,nearestGumdrop))
					{
						endingGumdrop = nearestGumdrop;
						break;
					}
				}
				++i;
			}
		}
		
		return endingGumdrop;
	}
	
	/**
	 * The circle always moves to the given point. The edge lines are rebuilt only when the point
	 * is at least one gumdrop radius from the start.
	 */
	protected void updateCollisionShapes(float eventX,float eventY)
	{
		m_collisionCircle.m_centerX = eventX;
		m_collisionCircle.m_centerY = eventY;

		float startX = m_startingGumdrop.m_centerX;
		float startY = m_startingGumdrop.m_centerY;
		float endX = eventX;
		float endY = eventY;
		
		float distanceSquared = FCUtility.getLineDistanceSquared(startX, startY, endX, endY);
		// Below one gumdrop radius the line is skipped, and only the circle test runs. This also
		// keeps lineLength well above zero, so the normalisation never divides by zero.
		if (distanceSquared < m_gumdropRadiusSquared)
		{
			m_checkCollisionLines = false;
		}
		else
		{
			m_centerCollisionLine.m_startX = startX;
			m_centerCollisionLine.m_startY = startY;
			m_centerCollisionLine.m_endX = endX;
			m_centerCollisionLine.m_endY = endY;
			m_centerCollisionLine.updateLength();
			// Trims the clip length from both ends, so the edge lines start and stop where they
			// leave the two gumdrop circles instead of overlapping them.
			m_centerCollisionLine.clipLength(m_collisionClipLength,m_collisionClipLength);
			startX = m_centerCollisionLine.m_startX;
			startY = m_centerCollisionLine.m_startY;
			endX = m_centerCollisionLine.m_endX;
			endY = m_centerCollisionLine.m_endY;
			float lineDiffX = startX - endX;
			float lineDiffY = startY - endY;
			float lineLength = (float)Math.sqrt(lineDiffX * lineDiffX + lineDiffY * lineDiffY);
			
			// Offset the clipped center line to both edges of the toothpick.
			lineDiffX /= lineLength;
			lineDiffY /= lineLength;
			// The unit vector (dx,dy) is turned by 90 degrees and scaled by the half height. For a
			// start at (0,0) and an end at (100,0) the vector is (-1,0), so the edges lie at y = 5
			// and y = -5.
			float offsetXLeft = m_toothpickHalfHeight * lineDiffY;
			float offsetYLeft = -m_toothpickHalfHeight * lineDiffX;
			float offsetXRight = -offsetXLeft;
			float offsetYRight = -offsetYLeft;
			m_collisionLineOne.m_startX = startX + offsetXLeft;
			m_collisionLineOne.m_startY = startY + offsetYLeft;
			m_collisionLineOne.m_endX = endX + offsetXLeft;
			m_collisionLineOne.m_endY = endY + offsetYLeft;
			m_collisionLineTwo.m_startX = startX + offsetXRight;
			m_collisionLineTwo.m_startY = startY + offsetYRight;
			m_collisionLineTwo.m_endX = endX + offsetXRight;
			m_collisionLineTwo.m_endY = endY + offsetYRight;
			m_checkCollisionLines = true;			
		}
	}
	
	/**
	 * The && stops before the cast when the shape is not a line, so the cast is only made on line
	 * shapes.
	 */
	protected boolean shapeIsToothpick(FCShape shape)
	{
		return (FCShape.SHAPE_TYPE_LINE == shape.m_shapeType &&
				GumdropCoreLine.GUMDROP_LINE_TYPE_TOOTHPICK == ((GumdropCoreLine)shape).m_gumdropLineType);
	}

	/**
	 * Decides which shapes the edge lines may hit. Any shape not excluded below, such as other
	 * lines or gumdrops, counts.
	 */
	protected boolean canCollideWithLine(FCShape shape)
	{
		Gumdrop startingGumdrop = m_startingGumdrop;
		Gumdrop endingGumdrop = m_endingGumdrop;
		
		// The starting and ending gumdrops never collide with the toothpick.
		if (FCShape.SHAPE_TYPE_CIRCLE == shape.m_shapeType)
		{
			Gumdrop circleGumdrop = ((GumdropCircle)shape).m_gumdrop;
			if (startingGumdrop != null && circleGumdrop == startingGumdrop)
			{
				return false;
			}
			if (endingGumdrop != null && circleGumdrop == endingGumdrop)
			{
				return false;
			}
		}
		
		// Existing toothpicks attached to the starting or ending gumdrop never collide.
		if (shapeIsToothpick(shape))
		{
			ToothpickLine toothpickLine = (ToothpickLine)shape;
			int toothpickType = toothpickLine.m_toothpickType;
			
			if (ToothpickLine.TOOTHPICK_TYPE_SUPPORT == toothpickType)
			{
				SupportToothpick supportToothpick = ((SupportToothpickLine)shape).m_toothpick;
				if (startingGumdrop == supportToothpick.m_bodyOne || 
					startingGumdrop == supportToothpick.m_bodyTwo)
				{
					return false;
				}
				if (endingGumdrop != null &&
					(endingGumdrop == supportToothpick.m_bodyOne || endingGumdrop == supportToothpick.m_bodyTwo))
				{
					return false;
				}
				// A support toothpick being drawn never collides with any existing support
				// toothpick.
				if (GumdropGameWorld.TOOTHPICK_TYPE_SUPPORT == m_toothpickType)
				{
					return false;
				}
			}
			if (ToothpickLine.TOOTHPICK_TYPE_SURFACE == toothpickType)
			{
				SurfaceToothpick surfaceToothpick = ((SurfaceToothpickLine)shape).m_toothpick;
				// Surface toothpicks are matched to gumdrops through bodyOne of each of their two
				// joints.
				if (startingGumdrop == surfaceToothpick.m_jointOne.m_bodyOne || 
					startingGumdrop == surfaceToothpick.m_jointTwo.m_bodyOne)
				{
					return false;
				}
				if (endingGumdrop != null &&
					(endingGumdrop == surfaceToothpick.m_jointOne.m_bodyOne || endingGumdrop == surfaceToothpick.m_jointTwo.m_bodyOne))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Only the ending gumdrop is excluded from the end-circle test.
	 */
	protected boolean canCollideWithCircle(FCShape shape)
	{
		if (FCShape.SHAPE_TYPE_CIRCLE == shape.m_shapeType)
		{			
			Gumdrop circleGumdrop = ((GumdropCircle)shape).m_gumdrop;
			
			// If it's the ending gumdrop it shouldn't ever collide.
			Gumdrop endingGumdrop = m_endingGumdrop;
			if (endingGumdrop != null && circleGumdrop == endingGumdrop)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The circle test runs only when no gumdrop is snapped, since only then would a new gumdrop be
	 * placed at the end. Both edge lines are then tested, stopping at the first hit.
	 */
	protected boolean isColliding(GumdropGameWorld gameWorld)
	{
		boolean rval = false;
		
		Gumdrop endingGumdrop = m_endingGumdrop;
		if (endingGumdrop == null)
		{
			FCShape collisionWith = m_collisionCircle;
			m_circleCollisions.clear();
			gameWorld.m_collisionGrid.getPotentialCollisions(m_collisionCircle,m_circleCollisions);
			int size = m_circleCollisions.size();
			int i = 0;
			FCShape potentialCollision = null;
			while (i < size && !rval)
			{
				potentialCollision = m_circleCollisions.get(i);
				if (canCollideWithCircle(potentialCollision))
				{
					if (FCUtility.collides(collisionWith,potentialCollision))
					{
						rval = true;
					}
				}
				++i;
			}
		}
		
		if (!rval && m_checkCollisionLines)
		{
			FCShape collisionWith = m_collisionLineOne;
			m_lineCollisions.clear();
			gameWorld.m_collisionGrid.getPotentialCollisions(collisionWith,m_lineCollisions);
			int size = m_lineCollisions.size();
			int i = 0;
			FCShape potentialCollision = null;
			while (i < size && !rval)
			{
				potentialCollision = m_lineCollisions.get(i);
				if (canCollideWithLine(potentialCollision))
				{
					if (FCUtility.collides(collisionWith,potentialCollision))
					{
						rval = true;
					}
				}
				++i;
			}
			collisionWith = m_collisionLineTwo;
			m_lineCollisions.clear();
			gameWorld.m_collisionGrid.getPotentialCollisions(collisionWith,m_lineCollisions);
			size = m_lineCollisions.size();
			i = 0;
			potentialCollision = null;
			while (i < size && !rval)
			{
				potentialCollision = m_lineCollisions.get(i);
				if (canCollideWithLine(potentialCollision))
				{
					if (FCUtility.collides(collisionWith,potentialCollision))
					{
						rval = true;
					}
				}
				++i;
			}
			
			// For an anchor start with no snap, an unsnapped end inside the terrain region counts
			// as a collision. The int casts truncate toward zero.
			Gumdrop startingGumdrop = m_startingGumdrop;
			if (startingGumdrop.m_isAnchor && endingGumdrop == null && 
				gameWorld.m_terrainRegion != null && 
				gameWorld.m_terrainRegion.contains((int)m_constrainedEndX, (int)m_constrainedEndY))
			{
				rval = true;
			}
		}
		
		return rval;
	}
	
	/**
	 * The angle comes from the unclamped point, which has the same direction. Clamping scales the
	 * offset: a start at (0,0), a touch at (300,400) (length 500) and a cap of 250 give a ratio of
	 * 0.5 and an end at (150,200). It must follow onDragStart, which creates the drawables updated
	 * below.
	 */
	protected synchronized void updateToolState(GumdropGameWorld gameWorld)
	{
		float startX = m_startingGumdrop.m_centerX;
		float startY = m_startingGumdrop.m_centerY;
		float eventX = m_lastWorldX;
		float eventY = m_lastWorldY;
		float angle = (float)Math.toDegrees(Math.atan2(eventY - startY,eventX - startX));
		float length = FCUtility.getLineDistance(startX,startY,eventX,eventY);
		if (length > m_maxToothpickLength)
		{
			float fullLength = length;
			length = m_maxToothpickLength;
			float ratio = length / fullLength;
			eventX = startX + (eventX - startX) * ratio;
			eventY = startY + (eventY - startY) * ratio;
		}
		
		m_constrainedEndX = eventX;
		m_constrainedEndY = eventY;
		m_length = length;

		m_endingGumdrop = getEndingGumdrop(gameWorld,eventX,eventY);
		boolean colliding = false;

		Gumdrop endingGumdrop = m_endingGumdrop;
		if (endingGumdrop != null)
		{
			// Tests the toothpick toward the snapped gumdrop's centre; if that collides, the snap
			// is dropped and the test is repeated at the clamped point.
			updateCollisionShapes(endingGumdrop.m_centerX,endingGumdrop.m_centerY);
			colliding = isColliding(gameWorld);
			if (colliding)
			{
				// We're colliding. Erase ending gumdrop and recheck.
				m_endingGumdrop = null;
				updateCollisionShapes(eventX,eventY);
				colliding = isColliding(gameWorld);
			}
		}
		else
		{
			updateCollisionShapes(eventX,eventY);
			colliding = isColliding(gameWorld);
		}

		// When snapped, the charged length is the centre-to-centre distance, not the clamped drag
		// length. The progress drawable still gets the drag length.
		if (m_endingGumdrop != null)
		{
			m_length = FCUtility.getLineDistance(
					m_startingGumdrop.m_centerX,
					m_startingGumdrop.m_centerY,
					m_endingGumdrop.m_centerX,
					m_endingGumdrop.m_centerY);
		}
		
		m_colliding = colliding;
		
		m_progressDrawable.update(length,angle,eventX,eventY,colliding,m_endingGumdrop);
		m_snapDrawable.update(eventX, eventY, !colliding, m_endingGumdrop);
		
		// Shows the resources that would remain after paying m_costPerUnit for m_length.
		m_gameActivity.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources - (m_length * m_costPerUnit));
	}
	
	@Override
	public void onWorldUpdated()
	{
		getGameWorld();
	}
	
	/**
	 * Each drawable is removed from the layer it was added to and nulled, so a second call does
	 * nothing. When the game world is null, the fields are left as they are.
	 */
	protected void removeAndResetDrawables()
	{
		GumdropGameWorld gameWorld = getGameWorld();
		if (gameWorld != null)
		{		
			if (m_progressDrawable != null)
			{
				gameWorld.removeDrawable(GumdropGameWorld.GUMDROP_DRAW_LAYER, m_progressDrawable);
				m_progressDrawable = null;
			}
			
			if (m_snapDrawable != null)
			{
				gameWorld.removeDrawable(GumdropGameWorld.TOOTHPICK_TOOL_SNAP_DRAW_LAYER, m_snapDrawable);
				m_snapDrawable = null;
			}
		}
	}
}
