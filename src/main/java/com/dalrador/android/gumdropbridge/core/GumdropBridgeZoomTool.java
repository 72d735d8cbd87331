/*
 * Makes a continued pinch-zoom also turn off the game world's automatic panning: the base zoom
 * runs first, then the world's flag is cleared.
 */
package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.fcgeneral.touchscreen.FCMotionEvent;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCZoomTool2D;

public class GumdropBridgeZoomTool extends FCZoomTool2D
{
	public GumdropBridgeZoomTool(FCPhysicsActivity2D gameActivity)
	{
		super(gameActivity);
	}
	
	private void turnOffAutoCenterViewport()
	{
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld)m_gameActivity.m_gameWorld;
		if (gameWorld != null)
		{
			// The flag is only written when it is set, and nothing happens while no world is
			// loaded.
			if (gameWorld.m_autoPanEngaged)
				gameWorld.m_autoPanEngaged = false;
		}
	}

	@Override
	protected void onPinchContinued(FCMotionEvent downEvent, FCMotionEvent moveEvent, float previousSpanX, float previousSpanY)
	{
		super.onPinchContinued(downEvent, moveEvent, previousSpanX, previousSpanY);
		turnOffAutoCenterViewport();
	}

}
