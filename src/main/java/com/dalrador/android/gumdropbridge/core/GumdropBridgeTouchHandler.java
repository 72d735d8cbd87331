/*
 * Sets up the bridge game's touch tools: two toothpick tools, a removal tool and a pan-and-zoom
 * tool, registered with the inherited handler under the index constants below. It also switches
 * which tools take input. The handler starts with the surface toothpick tool and pan-and-zoom
 * active. deactivateConstructionTools turns off the three building tools and leaves pan-and-zoom
 * on.
 */
package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.fcgeneral.touchscreen.FCTouchHandler;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;
import com.dalrador.android.gumdropcore.tools.RemovalTool;
import com.dalrador.android.gumdropcore.tools.ToothpickTool;

public class GumdropBridgeTouchHandler extends FCTouchHandler {
    /**
     * Keys passed to registerTool and setActive; each tool is addressed by one of these indices.
     */
    public static final int PAN_ZOOM_TOOL = 0;
    public static final int SURFACE_TOOTHPICK_TOOL = 1;
    public static final int SUPPORT_TOOTHPICK_TOOL = 2;
    public static final int REMOVAL_TOOL = 3;

    public GumdropBridgeTouchHandler(GumdropBridgeGameActivity gameActivity){
        super(gameActivity);
        registerTools(gameActivity);
    }

    /**
     * Called from the constructor, so all four tools are registered and their active states set
     * before the handler is used.
     */
    protected void registerTools(GumdropBridgeGameActivity gameActivity){
        // The surface and support toothpick tools differ only in the toothpick type and the cost
        // per unit passed here.
        registerTool(SURFACE_TOOTHPICK_TOOL, new ToothpickTool(gameActivity, ToothpickLine.TOOTHPICK_TYPE_SURFACE, GumdropGameWorld.SURFACE_TOOTHPICK_COST_PER_UNIT));
        setActive(SURFACE_TOOTHPICK_TOOL, true);

        registerTool(SUPPORT_TOOTHPICK_TOOL, new ToothpickTool(gameActivity, ToothpickLine.TOOTHPICK_TYPE_SUPPORT, GumdropGameWorld.SUPPORT_TOOTHPICK_COST_PER_UNIT));
        setActive(SUPPORT_TOOTHPICK_TOOL, false);

        registerTool(REMOVAL_TOOL, new RemovalTool(gameActivity));
        setActive(REMOVAL_TOOL, false);

        registerTool(PAN_ZOOM_TOOL, new GumdropBridgePanZoomTool(gameActivity));
        setActive(PAN_ZOOM_TOOL, true);
    }

    /**
     * Pan-and-zoom is not touched here, so the view can still be moved while building is switched
     * off.
     */
    public void deactivateConstructionTools(){
        setActive(SURFACE_TOOTHPICK_TOOL, false);
        setActive(SUPPORT_TOOTHPICK_TOOL, false);
        setActive(REMOVAL_TOOL,false);
    }
}
