/*
 * Turns a drag gesture into viewport panning: each drag step moves the activity's m_gameViewport
 * by the drag delta in display units, with the vertical delta negated, while FCDragTool tracks the
 * gesture itself.
 */
package com.dalrador.android.fcphysics2d;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.touchscreen.FCDragTool;

public class FCPanTool2D extends FCDragTool {
    protected FCPhysicsActivity2D m_gameActivity;

    public FCPanTool2D(FCPhysicsActivity2D gameActivity) {
        super(gameActivity);
        m_gameActivity = gameActivity;
    }

    @Override
    protected void onDrag(MotionEvent downEvent, MotionEvent currentEvent, float deltaX, float deltaY) {
        // Vertical drag is inverted when passed to the viewport
        m_gameActivity.m_gameViewport.panDisplayUnits(deltaX, -deltaY);
    }

}
