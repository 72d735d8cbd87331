/*
 * On a tap, converts the release point from display to world coordinates on the game thread and
 * logs it along with the centre of the nearest gumdrop, or a message when the world finds none;
 * the world is never changed.
 */
package com.dalrador.android.gumdropbridge.core;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.touchscreen.FCTapUpTool;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.Gumdrop;

public class GumdropTestTool extends FCTapUpTool
{
	protected FCPhysicsActivity2D m_gameActivity;
	
	public GumdropTestTool(GumdropBridgeGameActivity gameActivity)
	{
		super(gameActivity);
		m_gameActivity = gameActivity;
	}
	
	@Override
	public void onTapUp(MotionEvent downEvent, MotionEvent upEvent)
	{
		// The activity and event are copied to finals so the anonymous Runnable can capture them;
		// the lookup itself is queued through runOnGameThread instead of running on the calling
		// thread.
		final GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity)m_gameActivity;
		final MotionEvent event = upEvent;
		Runnable coreRunnable = new Runnable()
			{
				public void run()
				{
					GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld)gameActivity.m_gameWorld;
					// With no world loaded the queued task does nothing, not even the coordinate
					// log.
					if (null != gameWorld)
					{
						float tappedX = gameActivity.m_gameViewport.getWorldXFromDisplayX(event.getX());
						float tappedY = gameActivity.m_gameViewport.getWorldYFromDisplayY(event.getY());

						FCUtility.log("-------------------------------------------------------------------"); 
						FCUtility.log("GumdropTestTool: eventX = " + tappedX + ", eventY = " + tappedY); 
						
						Gumdrop gumdrop = gameWorld.getNearestGumdrop(tappedX, tappedY); 
						if (null == gumdrop) 
							FCUtility.log("No nearest gumdrop found!"); 
						else
						{
							FCUtility.log("GumdropTestTool: gumdropX = " + gumdrop.m_centerX + ", gumdropY = " + gumdrop.m_centerY); 
						}
					}
				}
			};
		gameActivity.runOnGameThread(coreRunnable);
	}
}
