package com.dalrador.android.fcgeneral.touchscreen;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tap tool that fires on initial screen press.
 *
 */
public class FCTapDownTool extends FCTouchTool {
    // Tap state constants.
    protected static final int TAP_STATE_NONE = 0;
    /**
     * Down means the press was accepted and the tool owns the sequence until the finger lifts.
     */
    protected static final int TAP_STATE_DOWN = 1;

    // Tap state variables.
    protected MotionEvent m_downEvent;
    protected int m_tapState;

    /**
     * The context is not used since this tool has no thresholds.
     */
    public FCTapDownTool(Context context) {
        // No config options, so the defined context variable isn't assigned.
        m_downEvent = null;
        m_tapState = TAP_STATE_NONE;
    }

    @Override
    public int handleEvent(MotionEvent event) {
        // Stays HANDLE_EVENT_NO unless a branch below claims the event.
        int willHandleEvent = HANDLE_EVENT_NO;
        // Mask off the pointer index bits to get the bare action.
        int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

        // Handle current tap state.
        if (TAP_STATE_NONE == m_tapState) {
            // No tap sequence started.
            if (MotionEvent.ACTION_DOWN == pointerAction) {
                // Both checks run on the down event itself because this tool fires on press, not
                // release.
                if (onValidateStartingPoint(event) && onValidateAcceptance(event)) {
                    // Single-tap sequence started.  Signal to other areas of the app that this module
                    // will take exclusive action over the resolution of the motion.
                    willHandleEvent = HANDLE_EVENT_CONTINUED;
                    m_tapState = TAP_STATE_DOWN;
                    // A copy is kept because the native event is reused after this call; recycled
                    // in resetState().
                    m_downEvent = MotionEvent.obtain(event);
                    // Called after the state change so a reset triggered inside the callback is
                    // not overwritten.
                    onTapDown(m_downEvent);
                }
            }
        } else if (TAP_STATE_DOWN == m_tapState) {
            // Tap in progress.
            if (MotionEvent.ACTION_UP == pointerAction) {
                // COMPLETE lets the handler drop this tool as the exclusive owner.
                willHandleEvent = HANDLE_EVENT_COMPLETE;
                onTapUp(m_downEvent, event);
                // Reset comes after onTapUp() so the callback still receives a valid down event.
                resetState();
            } else {
                // Keep exclusive control until the finger is lifted.
                willHandleEvent = HANDLE_EVENT_CONTINUED;
            }
        }
        return willHandleEvent;
    }

    /**
     * Safe to call in any state; a null down event is skipped.
     */
    @Override
    public void resetState() {
        if (null != m_downEvent) {
            m_downEvent.recycle();
        }
        m_downEvent = null;
        // Returns to the state where the next ACTION_DOWN can start a tap.
        m_tapState = TAP_STATE_NONE;
    }

    /**
     * Runs preliminary threshold checks on whether the tool should allow its action. Override this in
     * derivative classes to add in more strict start threshold checks.
     * @param event the motion event from onTouchEvent
     * @return whether the supplied motion event constitutes a tap motion
     */
    protected boolean onValidateStartingPoint(MotionEvent event) {
        return true;
    }

    /**
     * Runs preliminary checks on whether the tool should perform the touch event. Override this in
     * derivative classes to add more strict acceptance checks.
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a tap motion
     */
    protected boolean onValidateAcceptance(MotionEvent event) {
        // As there are no DP thresholds that can be exceeded, acceptance happens automatically.
        return true;
    }

    /**
     * Runs once the tool officially accepts a tap motion sequence.  Recommended use is for resetting
     * other touch tools via {@link FCTouchHandler#resetToolStates(FCTouchTool)}.
     * @param downEvent the down event that started the tap
     */
    protected void onTapDown(MotionEvent downEvent) {}

    /**
     * Runs when the user takes her finger off of the screen and no other tool wants to perform an
     * action for the sequence.
     * @param downEvent the down event that started the tap
     * @param upEvent the up event that ended the tap
     */
    protected void onTapUp(MotionEvent downEvent, MotionEvent upEvent) {}
}
