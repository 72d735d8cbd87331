package com.dalrador.android.fcgeneral.touchscreen;

import android.view.MotionEvent;

/**
 * Wrapper for operating on API levels that support multitouch events.
 * 
 */
public class FCMultiTouchMotionEvent extends FCMotionEvent {
    /**
     * Constructs an {@link FCMultiTouchMotionEvent} using the given motion event.
     * @param motionEvent the source event
     */
    protected FCMultiTouchMotionEvent(MotionEvent motionEvent) {
        // Used only when pointer-indexed methods are available on the running API level.
        super(motionEvent);
    }

    /**
     * Calls MotionEvent.getX(pointerIndex) on the source event.
     * @param pointerIndex the pointer index to query
     * @return the x coordinate of the pointer at the given pointer index
     */
    @Override
    public float getX(int pointerIndex) {
        // pointerIndex must be below getPointerCount(), or the source event rejects it.
        return m_motionEvent.getX(pointerIndex);
    }

    /**
     * Calls MotionEvent.getY(pointerIndex) on the source event.
     * @param pointerIndex the pointer index to query
     * @return the y coordinate of the pointer at the given pointer index
     */
    @Override
    public float getY(int pointerIndex) {
        return m_motionEvent.getY(pointerIndex);
    }

    /**
     * Calls MotionEvent.getPointerCount() on the source event.
     * @return the number of pointers in the event
     */
    @Override
    public int getPointerCount() {
        return m_motionEvent.getPointerCount();
    }

    /**
     * Calls MotionEvent.getPointerId(pointerIndex) on the source event.
     * @param pointerIndex the pointer index to query
     * @return the id of the pointer at the given pointer index
     */
    @Override
    public int getPointerId(int pointerIndex) {
        // Pointer ids stay stable across a gesture while indexes can shift when fingers lift.
        return m_motionEvent.getPointerId(pointerIndex);
    }
}
