/*
 * Routes touch events to a pan tool or a zoom tool and keeps one of them in charge for the rest of
 * a gesture. With no tool active, pan is offered the event first, and zoom gets it only if pan
 * declines; whichever accepts is recorded in m_toolState as the owner. A second finger going down
 * during a pan hands control to zoom. Once the owner reports HANDLE_EVENT_COMPLETE, both tools and
 * the state are reset.
 */
package com.dalrador.android.fcphysics2d;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.touchscreen.FCTouchTool;

public class FCPanZoomTool2D extends FCTouchTool {
    public static final int TOOL_STATE_NONE = 0;
    public static final int TOOL_STATE_PAN = 1;
    public static final int TOOL_STATE_ZOOM = 2;

    protected FCPhysicsActivity2D m_gameActivity;
    /**
     * Holds one of the TOOL_STATE constants; stays locked to PAN or ZOOM until a result of
     * HANDLE_EVENT_COMPLETE resets it to NONE.
     */
    protected int m_toolState;
    protected FCPanTool2D m_panTool;
    protected FCZoomTool2D m_zoomTool;

    public FCPanZoomTool2D(FCPhysicsActivity2D gameActivity,
                           FCPanTool2D panTool,
                           FCZoomTool2D zoomTool) {
        m_gameActivity = gameActivity;
        m_toolState = TOOL_STATE_NONE;
        m_panTool = panTool;
        m_zoomTool = zoomTool;
    }

    public FCPanZoomTool2D(FCPhysicsActivity2D gameActivity) {
        this(gameActivity,
             new FCPanTool2D(gameActivity),
             new FCZoomTool2D(gameActivity));
    }

    /**
     * Every path that forwards an event goes through here, so any completed gesture returns the
     * router to TOOL_STATE_NONE before the result is passed back.
     */
    private int resetIfNeeded(int handleResult) {
        if(HANDLE_EVENT_COMPLETE == handleResult)
            resetState();
        return handleResult;
    }

    @Override
    public int handleEvent(MotionEvent e) {
        int result = HANDLE_EVENT_NO;
        int actionType = e.getAction();
        // Masking drops the pointer index bits, so a second finger's ACTION_POINTER_DOWN matches
        // whichever pointer caused it.
        actionType &= MotionEvent.ACTION_MASK;
        if(TOOL_STATE_NONE == m_toolState) {
            // Pan gets the first try; zoom sees the event only when pan returns HANDLE_EVENT_NO,
            // meaning it did not claim it.
            int handleResult = m_panTool.handleEvent(e);
            if(HANDLE_EVENT_NO != handleResult) {
                m_toolState = TOOL_STATE_PAN;
                result = resetIfNeeded(handleResult);
            } else {
                int zoomResult = m_zoomTool.handleEvent(e);
                if(HANDLE_EVENT_NO != zoomResult) {
                    m_toolState = TOOL_STATE_ZOOM;
                    result = resetIfNeeded(zoomResult);
                }
            }
        } else if(TOOL_STATE_PAN == m_toolState) {
            // The pan tool is not reset at this point; its state is cleared only when resetState
            // runs after the zoom completes.
            if(MotionEvent.ACTION_POINTER_DOWN == actionType) {
                m_toolState = TOOL_STATE_ZOOM;
                result = resetIfNeeded(m_zoomTool.handleEvent(e));
            } else {
                result = resetIfNeeded(m_panTool.handleEvent(e));
            }
        } else if(TOOL_STATE_ZOOM == m_toolState) {
            result = resetIfNeeded(m_zoomTool.handleEvent(e));
        }

        return result;
    }

    @Override
    public void resetState() {
        m_panTool.resetState();
        m_zoomTool.resetState();
        m_toolState = TOOL_STATE_NONE;
    }

}
