package com.dalrador.android.fcgeneral.touchscreen;

import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;

/**
 * Wrapper giving pointer-indexed access to a motion event whatever the API level.  This base
 * class is the single-touch version; {@link FCMultiTouchMotionEvent} is used where multitouch
 * events are supported.
 *
 */
public class FCMotionEvent {
    /**
     * The first API level (Eclair) with pointer-indexed MotionEvent methods.
     */
    protected static final int MULTITOUCH_PLATFORM_VERSION = 5;

    /**
     * Not a copy. Only events made by obtain belong to the wrapper, and recycle releases them.
     */
    protected MotionEvent m_motionEvent;

    /**
     * Constructs an {@link FCMotionEvent} using the given motion event.
     * @param motionEvent the source event
     */
    protected FCMotionEvent(MotionEvent motionEvent) {
        m_motionEvent = motionEvent;
    }

    /**
     * Wraps the given event without copying it, so the wrapper is only valid while the event is.
     * @param motionEvent the source event
     * @return the wrapper suited to the running API level
     */
    public static FCMotionEvent wrapEvent(MotionEvent motionEvent) {
        // Below API level 5 MotionEvent has no pointer-index getters, so only this single-pointer
        // base class can run there.
        if (FCUtility.getPlatformVersion() >= MULTITOUCH_PLATFORM_VERSION) {
            return new FCMultiTouchMotionEvent(motionEvent);
        }
        return new FCMotionEvent(motionEvent);
    }

    /**
     * Makes a wrapper around a new copy of the given event's source event; call recycle() on it
     * when done.
     * @param event the event to copy
     * @return the wrapped copy
     */
    public static FCMotionEvent obtain(FCMotionEvent event) {
        // The copy is owned by the returned wrapper and stays valid after the source event is
        // recycled.
        return wrapEvent(MotionEvent.obtain(event.m_motionEvent));
    }

    /**
     * Recycles the source event; the wrapper must not be used afterwards.
     */
    public void recycle() {
        m_motionEvent.recycle();
    }

    /**
     * @return the action of the source event, pointer index bits included
     */
    public int getAction() {
        return m_motionEvent.getAction();
    }

    /**
     * @param pointerIndex ignored, as there is only one pointer
     * @return the x coordinate of the single pointer
     */
    public float getX(int pointerIndex) {
        // The no-argument getter exists on every API level, unlike getX(int).
        return m_motionEvent.getX();
    }

    /**
     * @param pointerIndex ignored, as there is only one pointer
     * @return the y coordinate of the single pointer
     */
    public float getY(int pointerIndex) {
        return m_motionEvent.getY();
    }

    /**
     * @return 1, as only a single pointer is reported
     */
    public int getPointerCount() {
        return 1;
    }

    /**
     * @param pointerIndex ignored, as there is only one pointer
     * @return 0, the id of the single pointer
     */
    public int getPointerId(int pointerIndex) {
        return 0;
    }
}
