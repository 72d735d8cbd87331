/*
 * Pan tool: after FCPanTool2D handles each drag, it also clears the game world's m_autoPanEngaged
 * flag.
 */
package com.dalrador.android.gumdropbridge.core;

import android.view.MotionEvent;

import com.dalrador.android.fcphysics2d.FCPanTool2D;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;

public class GumdropBridgePanTool extends FCPanTool2D {
	public GumdropBridgePanTool(FCPhysicsActivity2D parent) {
		super(parent);
	}
	
	private void turnOffAutoCenterViewport() {
		// Does nothing while no world exists; the cast requires the world to be a
		// GumdropBridgeGameWorld.
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameActivity.m_gameWorld;
		
		if(null != gameWorld && gameWorld.m_autoPanEngaged)
			gameWorld.m_autoPanEngaged = false;
	}
	
	@Override
	protected void onDrag(MotionEvent last, MotionEvent current, float distX, float distY) {
		super.onDrag(last, current, distX, distY);
		turnOffAutoCenterViewport();
	}
}
