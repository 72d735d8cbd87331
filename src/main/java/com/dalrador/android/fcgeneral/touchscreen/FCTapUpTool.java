package com.dalrador.android.fcgeneral.touchscreen;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tap tool that checks on finger raise.
 *
 */
public class FCTapUpTool extends FCTouchTool {
    // Tap state constants.
    protected static final int TAP_STATE_NONE = 0;
    /**
     * Down means a press is being watched; the tool does not claim ownership until the finger
     * lifts.
     */
    protected static final int TAP_STATE_DOWN = 1;

    // Tap state variables.
    protected MotionEvent m_downEvent;
    protected int m_tapState;
    /**
     * Stored squared so the check can avoid a square root.
     */
    protected float m_dragThresholdSquared;
    /**
     * Once set, it stays set until resetState(), even if the finger moves back near the press
     * point.
     */
    protected boolean m_passedDragThreshold;

    public FCTapUpTool(Context context) {
        m_downEvent = null;
        m_tapState = TAP_STATE_NONE;
        // Defaults to the system touch slop in pixels.
        setDragThreshold(getDefaultDragThreshold(context));
    }

    public void setDragThreshold(float threshold) {
        // For a threshold of 8 pixels this stores 64.
        m_dragThresholdSquared = threshold * threshold;
    }

    /**
     * Checks whether the current {@link android.view.MotionEvent} meets the positional threshold
     * beyond which the motion no longer counts as a tap.
     * @param event the motion event from onTouchEvent
     * @return whether the current motion event meets the required move threshold before the motion
     *         will be considered a move motion
     */
    protected boolean meetsDragThreshold(MotionEvent event) {
        // Only valid while m_downEvent is set, which is the down state that calls this.
        float deltaX = event.getX() - m_downEvent.getX();
        float deltaY = event.getY() - m_downEvent.getY();
        return deltaX * deltaX + deltaY * deltaY >= m_dragThresholdSquared;
    }

    @Override
    public int handleEvent(MotionEvent event) {
        // Stays HANDLE_EVENT_NO while watching, so other tools may still claim the sequence.
        int willHandleEvent = HANDLE_EVENT_NO;
        // Mask off the pointer index bits to get the bare action.
        int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

        // Handle current tap state.
        if (TAP_STATE_NONE == m_tapState) {
            // No tap sequence started.
            if (MotionEvent.ACTION_DOWN == pointerAction) {
                if (onValidateStartingPoint(event)) {
                    // Tap-up sequence started.
                    m_tapState = TAP_STATE_DOWN;
                    // A copy is kept because the native event is reused after this call; recycled
                    // in resetState().
                    m_downEvent = MotionEvent.obtain(event);
                }
            }
        } else if (TAP_STATE_DOWN == m_tapState) {
            // Tap in progress.
            if (MotionEvent.ACTION_UP == pointerAction) {
                // A rejected up ends the sequence too, so the next press starts a new tap.
                if (onValidateAcceptance(event)) {
                    // SINGLE claims just this event without making the tool the exclusive owner.
                    willHandleEvent = HANDLE_EVENT_SINGLE;
                    onTapUp(m_downEvent, event);
                }
                // Reset comes after onTapUp() so the callback still receives a valid down
                // event.
                resetState();
            } else if (MotionEvent.ACTION_MOVE == pointerAction) {
                // Only moves are tested, so distance at release itself is not checked.
                if (meetsDragThreshold(event)) {
                    // The current move takes the current tap out of bounds, so it will no longer be
                    // accepted on finger up.
                    m_passedDragThreshold = true;
                }
            }
        }
        return willHandleEvent;
    }

    @Override
    public void resetState() {
        if (null != m_downEvent) {
            m_downEvent.recycle();
        }
        m_downEvent = null;
        m_tapState = TAP_STATE_NONE;
        // Cleared so the next press starts within bounds.
        m_passedDragThreshold = false;
    }

    /**
     * Runs preliminary threshold checks on whether the tool should allow its action. Override this in
     * derivative classes to add in more strict start threshold checks.
     * @param event the motion event from onTouchEvent
     * @return whether the supplied motion event constitutes a tap motion
     */
    protected boolean onValidateStartingPoint(MotionEvent event) {
        // No starting point restrictions by default.
        return true;
    }

    /**
     * Runs preliminary checks on whether the tool should perform the touch event. Override this in
     * derivative classes to add more strict acceptance checks.
     * NOTE: MAKE SURE TO MAINTAIN THIS FUNCTION IN DERIVATIVE CLASSES IF YOU WANT THE BASIC
     * THRESHOLD CHECK INCLUDED!
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a tap motion
     */
    protected boolean onValidateAcceptance(MotionEvent event) {
        // This is the base check.  All other motions get rejected on movement beyond the drag
        // threshold.
        return !m_passedDragThreshold;
    }

    /**
     * Runs when the user takes her finger off of the screen and no other tool wants to perform an
     * action for the sequence.
     * @param downEvent the down event that started the tap
     * @param upEvent the up event that ended the tap
     */
    protected void onTapUp(MotionEvent downEvent, MotionEvent upEvent) {}
}
