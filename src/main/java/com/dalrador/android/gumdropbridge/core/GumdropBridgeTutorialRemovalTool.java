package com.dalrador.android.gumdropbridge.core;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeTutorialActivity;
import com.dalrador.android.gumdropcore.GumdropGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.geometry.SupportToothpickLine;
import com.dalrador.android.gumdropcore.geometry.SurfaceToothpickLine;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;
import com.dalrador.android.gumdropcore.tools.RemovalTool;

/**
 * Tutorial variant of the removal tool: removes the toothpick nearest a tap, then notifies the
 * tutorial activity.
 */
public class GumdropBridgeTutorialRemovalTool extends RemovalTool
{
	public GumdropBridgeTutorialRemovalTool(GumdropGameActivity gameActivity)
	{
		super(gameActivity);
	}
	
	@Override
	public void onTapUp(MotionEvent downEvent, MotionEvent upEvent)
	{
		// Find the nearest toothpick (if any), remove it, and have the GumdropGameActivity update its UI 
		// (raise or lower a resource display, for example).
		final GumdropGameActivity gameActivity = m_gameActivity;
		final MotionEvent event = upEvent;
		// The lookup and removal run on the game thread, so the world is only touched there; the
		// event is captured as a final local for the runnable.
		Runnable coreRunnable = new Runnable()
			{
				public void run()
				{
					GumdropGameWorld gameWorld = (GumdropGameWorld)gameActivity.m_gameWorld;
					if (null != gameWorld)
					{
						FCPhysicsViewport2D gameViewport = gameActivity.m_gameViewport;
						float eventX = gameViewport.getWorldXFromDisplayX(event.getX());
						float eventY = gameViewport.getWorldYFromDisplayY(event.getY());
						// Tolerance is 0.2 inches converted to pixels and then to world units, so
						// the hit area stays the same physical size at any zoom.
						float distanceTolerance = gameViewport.getWorldUnitsFromDisplayUnits(FCUtility.inchesToPixels(
							 m_gameActivity, 0.2f));
						ToothpickLine pickedToothpick = gameWorld.getNearestToothpickLine(eventX, eventY, distanceTolerance);
						if (null != pickedToothpick)
						{
							// A surface line and a support line are each cast to their own class;
							// other types skip removal but still notify the tutorial.
							if (ToothpickLine.TOOTHPICK_TYPE_SURFACE == pickedToothpick.m_toothpickType)
							{
								gameWorld.removeSurfaceToothpick(((SurfaceToothpickLine)pickedToothpick).m_toothpick);
								m_gameActivity.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
								m_gameActivity.updateUndoButtonStates();
							}
							else if (ToothpickLine.TOOTHPICK_TYPE_SUPPORT == pickedToothpick.m_toothpickType)
							{
								gameWorld.removeSupportToothpick(((SupportToothpickLine)pickedToothpick).m_toothpick);
								m_gameActivity.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
								m_gameActivity.updateUndoButtonStates();
							}
							// Let the tutorial activity know a toothpick was removed.
							((GumdropBridgeTutorialActivity)gameActivity).onToothpickRemoved();
						}
					}
				}
			};
		gameActivity.runOnGameThread(coreRunnable);
	}
}
