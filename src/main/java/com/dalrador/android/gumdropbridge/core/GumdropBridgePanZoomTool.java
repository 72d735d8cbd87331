/*
 * Pan-and-zoom tool that gives FCPanZoomTool2D this game's pan and zoom tools, both built on the
 * same activity.
 */
package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.fcphysics2d.FCPanZoomTool2D;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;

public class GumdropBridgePanZoomTool extends FCPanZoomTool2D {
	public GumdropBridgePanZoomTool(FCPhysicsActivity2D gameActivity) {
		super(gameActivity, new GumdropBridgePanTool(gameActivity), new GumdropBridgeZoomTool(gameActivity));
	}
}
