package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;

/********************************************************************************************
 * GumdropBridgeTutorialTouchHandler: The primary user input handler for the tutorial. 
 * It registers tutorial-restricted toothpick and removal tools alongside the pan/zoom tool.
 ********************************************************************************************/
public class GumdropBridgeTutorialTouchHandler extends GumdropBridgeTouchHandler
{
	/**
	 * Kept as fields so the tutorial activity can enable or clear each tool's step.
	 */
	protected GumdropBridgeTutorialToothpickTool m_surfaceTool;
	protected GumdropBridgeTutorialToothpickTool m_supportTool;
	
	public GumdropBridgeTutorialTouchHandler(GumdropBridgeGameActivity gameActivity)
	{
		super(gameActivity);
	}

	@Override
	protected void registerTools(GumdropBridgeGameActivity gameActivity)
	{
		// Toothpick tools.
		// Surface toothpick tool.
		m_surfaceTool = new GumdropBridgeTutorialToothpickTool(gameActivity, ToothpickLine.TOOTHPICK_TYPE_SURFACE, 
			GumdropGameWorld.SURFACE_TOOTHPICK_COST_PER_UNIT);
		registerTool(SURFACE_TOOTHPICK_TOOL, m_surfaceTool);
		// Active by default.
		setActive(SURFACE_TOOTHPICK_TOOL, true);
		
		// Support toothpick tool. Has a different resource cost than surface toothpicks.
		m_supportTool = new GumdropBridgeTutorialToothpickTool(gameActivity, ToothpickLine.TOOTHPICK_TYPE_SUPPORT, 
			GumdropGameWorld.SUPPORT_TOOTHPICK_COST_PER_UNIT);
		registerTool(SUPPORT_TOOTHPICK_TOOL, m_supportTool);
		// Inactive by default.
		setActive(SUPPORT_TOOTHPICK_TOOL, false);
		
		// Removal tool.
		registerTool(REMOVAL_TOOL, new GumdropBridgeTutorialRemovalTool(gameActivity));
		// Inactive by default.
		setActive(REMOVAL_TOOL, false);
		
		// Pan/zoom tool.
		registerTool(PAN_ZOOM_TOOL, new GumdropBridgePanZoomTool(gameActivity));
		// Active by default.
		setActive(PAN_ZOOM_TOOL, true);
	}
	
	// Register the allowed surface path.
	public void setSurfaceToothpickAllowed(int sourceX, int sourceY, int destX, int destY)
	{
		// Can throw if the source point is not near a gumdrop.
		m_surfaceTool.setAllowed(sourceX, sourceY, destX, destY);
	}
	
	// Register the allowed support path.
	public void setSupportToothpickAllowed(int sourceX, int sourceY, int destX, int destY)
	{
		m_supportTool.setAllowed(sourceX, sourceY, destX, destY);
	}
	
	// Clears the surface tool's current step.
	public void clearSurfaceTool()
	{
		m_surfaceTool.clearStep();
	}
	
	// Same for support.
	public void clearSupportTool()
	{
		m_supportTool.clearStep();
	}
}
