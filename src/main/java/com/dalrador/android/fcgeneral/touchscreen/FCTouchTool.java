package com.dalrador.android.fcgeneral.touchscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class for touch modules that help an FCTouchHandler doing processing work.
 *
 */
public class FCTouchTool {
    /**
     * Return codes from handleEvent(); NO leaves the event to later tools.
     */
    public static final int HANDLE_EVENT_NO         = 0;
    /**
     * SINGLE claims one event without taking ownership of the sequence.
     */
    public static final int HANDLE_EVENT_SINGLE     = 1;
    /**
     * CONTINUED claims the event and keeps ownership of the sequence.
     */
    public static final int HANDLE_EVENT_CONTINUED  = 2;
    /**
     * COMPLETE claims the last event and releases ownership.
     */
    public static final int HANDLE_EVENT_COMPLETE   = 3;
    public static final int HANDLE_EVENT_DELAYED    = 4;

    protected boolean m_isActive;

    public FCTouchTool() {
        // Tools start inactive and are skipped by the handler until setActive(true).
        m_isActive = false;
    }

    /**
     * Gets the default drag threshold from the system's scaled touch slop.
     * @param context the context for pulling information about the current screen for calculation
     * @return the default drag threshold, in pixels
     */
    protected static int getDefaultDragThreshold(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop is in pixels scaled for the screen density.
        return configuration.getScaledTouchSlop();
    }

    /**
     * Takes a touch event and processes it using the child module's logic.
     * @param event the motion event from onTouchEvent
     * @return one of the HANDLE_EVENT_* constants signaling whether this module will continue handling
     *         touch events
     */
    public int handleEvent(MotionEvent event) {return HANDLE_EVENT_NO;}

    /**
     * Override to add an event for a world update completing.  Does nothing by default.
     */
    public void onWorldUpdated() {}

    /**
     * Puts the state machine for the current module back at a resting state where normal operation
     * can later resume.  Does nothing by default.
     */
    public void resetState() {}

    /**
     * Sets whether the tool handles events, and calls the relevant activation method based on whether
     * the new status is active.
     * @param isActive the new active status
     */
    public void setActive(boolean isActive) {
        // Set before the callback so onActivate() and onDeactivate() see the new status.
        m_isActive = isActive;
        if (isActive) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    /**
     * Runs when the tool is activated.  By default, nothing happens
     */
    protected void onActivate() {}

    /**
     * Runs when the tool is deactivated.  By default, nothing happens
     */
    protected void onDeactivate() {}
}
