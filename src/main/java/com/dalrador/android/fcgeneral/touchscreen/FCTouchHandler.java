package com.dalrador.android.fcgeneral.touchscreen;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each touch event either to one exclusive tool or, failing that, to registered tools in
 * priority order.
 */
public class FCTouchHandler {
    protected Activity m_parentActivity;
    // Guards access to the exclusive tool.
    protected final Object m_activeToolLock = new Object();
    protected FCTouchTool m_exclusiveTool;
    protected List<FCTouchTool> m_registeredTools;
    protected Map<Integer, FCTouchTool> m_idMap;

    public FCTouchHandler(Activity activity) {
        m_parentActivity = activity;
        m_exclusiveTool = null;
        m_registeredTools = new ArrayList<FCTouchTool>();
        m_idMap = new HashMap<Integer, FCTouchTool>();
    }

    /**
     * A tool already registered under any id is ignored; reusing an id for a different tool
     * overwrites the map entry but leaves the old tool in the list.
     */
    public void registerTool(int toolId, FCTouchTool tool) {
        if (!m_idMap.containsValue(tool)) {
            m_idMap.put(toolId, tool);
            m_registeredTools.add(tool);
        }
    }

    public void unregisterTool(int toolId) {
        // Boxed once so the same key is used for both lookup and removal.
        Integer toolKey = toolId;
        FCTouchTool toolValue = m_idMap.get(toolKey);
        if (null != toolValue) {
            m_registeredTools.remove(toolValue);
            m_idMap.remove(toolKey);
        }
    }

    public FCTouchTool getTool(int toolId) {
        return m_idMap.get(toolId);
    }

    public void setActive(int toolId, boolean isActive) {
        FCTouchTool toolValue = m_idMap.get(toolId);
        if (null != toolValue) {
            toolValue.setActive(isActive);
        }
    }

    /**
     * Index 0 is highest priority; an index past the end moves the tool to the last position.
     */
    public void setPriority(int toolId, int index) {
        FCTouchTool toolValue = m_idMap.get(toolId);
        if (null != toolValue) {
            // Removed first so the index is applied to the list without the tool in it.
            m_registeredTools.remove(toolValue);
            if (index < m_registeredTools.size()) {
                m_registeredTools.add(index, toolValue);
            } else {
                m_registeredTools.add(toolValue);
            }
        }
    }

    /**
     * Resets the state machine for all touch tools except for the one that is considered to have
     * control at the time.
     * @param nonResetTool the module that shouldn't be reset (generally because an action happened
     *                     to it that needs to carry through).
     */
    public void resetToolStates(FCTouchTool nonResetTool) {
        int registeredToolCount = m_registeredTools.size();
        for (int toolIndex = 0; toolIndex < registeredToolCount; ++toolIndex) {
            FCTouchTool touchModule = m_registeredTools.get(toolIndex);
            // Compared by identity, so only that exact instance is spared.
            if (touchModule != nonResetTool) {
                touchModule.resetState();
            }
        }
    }

    /**
     * Called when a world update completes.  Passes this event along to the current exclusive tool.
     */
    public void onWorldUpdated() {
        synchronized (m_activeToolLock) {
            if (null != m_exclusiveTool) {
                m_exclusiveTool.onWorldUpdated();
            }
        }
    }

    /**
     * Called on touch event from parent Activity.
     * @param event Parent activity's access to touch event module.
     * @return Whether the touch event is claimed by a touch tool.
     */
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (m_activeToolLock) {
            if (null != m_exclusiveTool) {
                // An inactive exclusive tool keeps ownership but all events go unclaimed until it
                // is reactivated or reset.
                if (m_exclusiveTool.m_isActive) {
                    int willHandleEvent = m_exclusiveTool.handleEvent(event);
                    if (FCTouchTool.HANDLE_EVENT_COMPLETE == willHandleEvent) {
                        // Cleared before returning so the next event searches registered tools
                        // again.
                        m_exclusiveTool = null;
                        return true;
                    }

                    return (FCTouchTool.HANDLE_EVENT_CONTINUED == willHandleEvent);
                }

                return false;
            }
        }
        // No current exclusive tool.  Look for one in the list of registered tools.
        int registeredToolCount = m_registeredTools.size();
        // Earlier tools are offered the event first, and the first to claim it wins.
        for (int toolIndex = 0; toolIndex < registeredToolCount; ++toolIndex) {
            FCTouchTool touchModule = m_registeredTools.get(toolIndex);
            if (touchModule.m_isActive) {
                int willHandleEvent = touchModule.handleEvent(event);
                if (FCTouchTool.HANDLE_EVENT_SINGLE == willHandleEvent) {
                    // SINGLE claims just this event, so no tool becomes exclusive.
                    resetToolStates(touchModule);
                    return true;
                } else if (FCTouchTool.HANDLE_EVENT_CONTINUED == willHandleEvent) {
                    // Grab exclusive control of the sequence.
                    resetToolStates(touchModule);
                    // Later events go straight to this tool until it returns COMPLETE.
                    m_exclusiveTool = touchModule;
                    return true;
                }
            }
        }

        // Tools that returned NO may still have pending state from this event.
        return false;
    }
}
