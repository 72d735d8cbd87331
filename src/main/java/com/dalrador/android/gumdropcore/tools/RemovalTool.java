/*
 * Removes the toothpick nearest to a tap. onTapUp captures the up event and queues a Runnable
 * through runOnGameThread, so the lookup and removal run on the game thread. The task turns the
 * tap into world coordinates, searches within a 0.2-inch radius converted to world units, then
 * calls the surface or support removal chosen by the line's type and refreshes the resource
 * display and undo buttons.
 */
package com.dalrador.android.gumdropcore.tools;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.touchscreen.FCTapUpTool;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropcore.GumdropGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.geometry.SupportToothpickLine;
import com.dalrador.android.gumdropcore.geometry.SurfaceToothpickLine;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;

public class RemovalTool extends FCTapUpTool {
	protected GumdropGameActivity m_gameActivity;
	
	public RemovalTool(GumdropGameActivity gameActivity) {
		super(gameActivity);
		
		m_gameActivity = gameActivity;
	}

	@Override
	public void onTapUp(MotionEvent downEvent, MotionEvent upEvent) {
		Runnable r = new Runnable() {
			// The activity and the up event are copied into final fields so the queued task still
			// has them when it runs later.
			final GumdropGameActivity gameActivity = m_gameActivity;
			final MotionEvent event = upEvent;
				
			@Override
			public void run() {
				GumdropGameWorld gameWorld = (GumdropGameWorld)gameActivity.m_gameWorld;
				// With no world, the tap is dropped and nothing changes.
				if (null != gameWorld) {
					FCPhysicsViewport2D gameViewport = gameActivity.m_gameViewport;
					
					//get the location of the click in world coordinates
					float clickWorldX = gameViewport.getWorldXFromDisplayX(event.getX());
					float clickWorldY = gameViewport.getWorldYFromDisplayY(event.getY());
					//max distance from the tap to a removable toothpick (0.2 inches)
					float removalDistance = gameViewport.getWorldUnitsFromDisplayUnits(FCUtility.inchesToPixels(m_gameActivity, 
																										  0.2f));
					
					// A null result is treated as nothing being close enough, and the tap does
					// nothing.
					ToothpickLine nearestToothpickLine = gameWorld.getNearestToothpickLine(clickWorldX, clickWorldY, removalDistance);
					
					//figure out what kind it is, call appropriate removal method, and update resources
					if (null != nearestToothpickLine) {
						// The type field picks the cast, which holds only because each subclass
						// constructor passes its own type; any other value matches neither branch
						// and nothing is removed.
						if (ToothpickLine.TOOTHPICK_TYPE_SURFACE == nearestToothpickLine.m_toothpickType) {
							gameWorld.removeSurfaceToothpick(((SurfaceToothpickLine)nearestToothpickLine).m_toothpick);
							m_gameActivity.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
							m_gameActivity.updateUndoButtonStates();
						}
						else if (ToothpickLine.TOOTHPICK_TYPE_SUPPORT == nearestToothpickLine.m_toothpickType) {
							gameWorld.removeSupportToothpick(((SupportToothpickLine)nearestToothpickLine).m_toothpick);
							m_gameActivity.updateResourceDisplay(gameWorld.m_resourceCounter.m_availableResources);
							m_gameActivity.updateUndoButtonStates();
						}
					}
				}
			}
		};
		
		m_gameActivity.runOnGameThread(r);
	}
}
