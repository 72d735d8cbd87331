package com.dalrador.android.fcgeneral.touchscreen;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base class for touch modules that assumes exclusive control once started.
 *
 */
public class FCDragTool extends FCTouchTool {
    // Drag states.
    protected static final int DRAG_STATE_NONE = 0;
    /**
     * Pending means a press was seen but has not yet met the acceptance check, so other tools may
     * still claim the sequence.
     */
    protected static final int DRAG_STATE_PENDING = 1;
    protected static final int DRAG_STATE_DRAGGING = 2;

    // Drag state variables.
    protected int m_dragState;
    /**
     * Stored squared so the threshold test can compare squared distances without a square root.
     */
    protected float m_dragThresholdSquared;
    /**
     * Owned copy of the down event; it is recycled in resetState().
     */
    protected MotionEvent m_downEvent;
    protected float m_lastPositionX;
    protected float m_lastPositionY;

    public FCDragTool(Context context) {
        // Defaults to the system touch slop in pixels, so a drag starts only after movement a tap
        // would not produce.
        setDragThreshold(getDefaultDragThreshold(context));

        m_dragState = DRAG_STATE_NONE;
        m_downEvent = null;
        m_lastPositionX = 0;
        m_lastPositionY = 0;
    }

    public void setDragThreshold(float threshold) {
        // For a threshold of 8 pixels this stores 64.
        m_dragThresholdSquared = threshold * threshold;
    }

    /**
     * Takes a touch event and processes it as a drag.
     * @param event the motion event from onTouchEvent
     * @return one of the HANDLE_EVENT_* constants signaling whether this module will continue handling
     *         touch events
     */
    @Override
    public int handleEvent(MotionEvent event) {
        // Stays HANDLE_EVENT_NO unless a branch below claims the event.
        int willHandleEvent = HANDLE_EVENT_NO;

        // Mask off the pointer index bits to get the bare action.
        int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

        // Handle current drag state.
        if (DRAG_STATE_NONE == m_dragState) {
            // No drag sequence started.
            if (MotionEvent.ACTION_DOWN == pointerAction) {
                // The starting point check only gates whether a pending drag is tracked;
                // acceptance is checked separately.
                if (onValidateStartingPoint(event)) {
                    // Start a pending drag.
                    m_dragState = DRAG_STATE_PENDING;
                    // The event passed in is reused by the framework after this call returns, so a
                    // copy is kept for later comparisons and callbacks.
                    m_downEvent = MotionEvent.obtain(event);

                    // With the base threshold check this only passes when the threshold is zero,
                    // since the down event has not moved from itself.
                    if (onValidateAcceptance(event)) {
                        // Drag accepted right away.  Signal to other areas of the app that this
                        // module has exclusive mode on dragging.
                        willHandleEvent = HANDLE_EVENT_CONTINUED;
                        // The state must be DRAGGING before onDragStart() so a reset triggered
                        // inside the callback leaves a consistent state.
                        m_dragState = DRAG_STATE_DRAGGING;
                        onDragStart(m_downEvent, event);
                        // Scroll initially by setting the last point to the mouse down point.
                        // This is technically valid because the down event's x and y locations
                        // will always be identical in the first drag update.
                        m_lastPositionX = m_downEvent.getX();
                        // Starting from the down position makes the first move report the full
                        // offset from the press.
                        m_lastPositionY = m_downEvent.getY();
                    }
                }
            }
        } else if (DRAG_STATE_PENDING == m_dragState) {
            // A press was started but the drag hasn't been accepted yet.
            if (MotionEvent.ACTION_MOVE == pointerAction) {
                // Events other than MOVE and UP, such as a second finger, leave the pending drag
                // untouched.
                if (onValidateAcceptance(event)) {
                    // Meets drag threshold.  Signal to other areas of the app that this module
                    // has exclusive mode on dragging.
                    willHandleEvent = HANDLE_EVENT_CONTINUED;

                    // Start the drag.  Grab the move event's position before passing on the event,
                    // as the onDragStart() implementation may need to clear touch states which will
                    // recycle the MotionEvent, making its position no longer available.
                    float eventX = event.getX();
                    float eventY = event.getY();

                    // Set before the callbacks so resetState() calls from other tools inside them
                    // are not undone afterwards.
                    m_dragState = DRAG_STATE_DRAGGING;
                    onDragStart(m_downEvent, event);

                    // Now report a drag update that performs movement from the down position to the
                    // event's position.
                    onDrag(
                        m_downEvent,
                        event,
                        m_downEvent.getX() - eventX,
                        m_downEvent.getY() - eventY
                    );
                    // The last position now becomes the event's position for all next drag actions.
                    m_lastPositionX = eventX;
                    // Later deltas are relative to this point, so each move reports only the
                    // change since the previous one.
                    m_lastPositionY = eventY;
                }
            } else if (MotionEvent.ACTION_UP == pointerAction) {
                // The finger was lifted before the drag was accepted.
                resetState();
            }
        } else if (DRAG_STATE_DRAGGING == m_dragState) {
            // We're in a current drag. If we see a drag event, perform the drag action.
            if (MotionEvent.ACTION_MOVE == pointerAction) {
                // Claiming the event keeps the handler routing the rest of the sequence to this
                // tool.
                willHandleEvent = HANDLE_EVENT_CONTINUED;
                // Grab the move event's position before passing on the event, as the onDrag()
                // implementation may need to clear touch states which will recycle the MotionEvent.
                float eventX = event.getX();
                float eventY = event.getY();

                // Report the movement from the last position to the move event's position.
                onDrag(
                    m_downEvent,
                    event,
                    m_lastPositionX - eventX,
                    m_lastPositionY - eventY
                );

                // The last position now becomes the event's position for all next drag actions.
                m_lastPositionX = eventX;
                m_lastPositionY = eventY;
            } else if (MotionEvent.ACTION_UP == pointerAction) {
                // COMPLETE lets the handler drop this tool as the exclusive owner after the up
                // event.
                willHandleEvent = HANDLE_EVENT_COMPLETE;
                onDragStop(m_downEvent, event);
                // Reset comes after onDragStop() so the callback still receives a valid down
                // event.
                resetState();
            } else {
                // Keep exclusive control for any other action during the drag.
                willHandleEvent = HANDLE_EVENT_CONTINUED;
            }
        }

        return willHandleEvent;
    }

    /**
     * Resets the state machine to a state where a new drag sequence can start.
     */
    @Override
    public void resetState() {
        // The down event may be directly available to subclasses in onDragStart(), but it may also
        // be separately initialized and obtained in derived class states.
        if (null != m_downEvent) {
            // Recycling returns the copied event to the system pool; it must not be used after
            // this.
            m_downEvent.recycle();
        }

        m_dragState = DRAG_STATE_NONE;
        m_downEvent = null;
        m_lastPositionX = 0;
        m_lastPositionY = 0;
    }

    /**
     * Checks whether the current {@link android.view.MotionEvent} meets the positional threshold
     * that must be exceeded for the current drag or motion to start scrolling.
     * @param event the motion event from onTouchEvent
     * @return whether the current motion event meets the required move threshold before the motion
     *         will be considered a move motion
     */
    protected boolean meetsDragThreshold(MotionEvent event) {
        // Only valid while m_downEvent is set, which is true in the pending and dragging states
        // that call this.
        float deltaX = event.getX() - m_downEvent.getX();
        float deltaY = event.getY() - m_downEvent.getY();
        // Equality counts as meeting the threshold, so a zero threshold accepts any event.
        return deltaX * deltaX + deltaY * deltaY >= m_dragThresholdSquared;
    }

    /**
     * Runs preliminary threshold checks on whether the tool should perform the touch event. Override
     * this in derivative classes to add in more strict drag start threshold checks.
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a drag motion
     */
    protected boolean onValidateStartingPoint(MotionEvent event) {
        // Default allows every press to begin a pending drag.
        return true;
    }

    /**
     * Runs preliminary acceptance checks on whether the tool should perform the touch event. Override
     * this in derivative classes to add more strict drag threshold checks.
     * NOTE: MAKE SURE TO MAINTAIN THIS FUNCTION IN DERIVATIVE CLASSES IF YOU WANT THE BASIC
     * THRESHOLD CHECK INCLUDED!
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a drag motion
     */
    protected boolean onValidateAcceptance(MotionEvent event) {
        // This is the base check.  If it isn't maintained in derivative implementations, move events
        // will always be accepted.
        return meetsDragThreshold(event);
    }

    /**
     * Runs once the tool officially accepts a drag motion sequence.  Recommended use is for resetting
     * other touch tools via {@link FCTouchHandler#resetToolStates(FCTouchTool)}.
     * @param pressEvent the down event that started the drag
     * @param moveEvent the motion event that signalled that this sequence will be treated as a drag
     *                 and exclusively controlled by this tool
     */
    protected void onDragStart(MotionEvent pressEvent, MotionEvent moveEvent) {}

    /**
     * Runs when the user moves her finger while dragging.
     * @param pressEvent the down event that started the drag
     * @param moveEvent the event representing the current user motion
     * @param dx the amount to move horizontally; positive is left, negative is right
     * @param dy the amount to move vertically; positive is up, negative is down
     */
    protected void onDrag(MotionEvent pressEvent, MotionEvent moveEvent, float dx, float dy) {}

    /**
     * Runs when the user takes her finger off of the screen and no other tool wants to perform an
     * action for the sequence.
     * @param pressEvent the down event that started the drag
     * @param upEvent the up event that ended the drag
     */
    protected void onDragStop(MotionEvent pressEvent, MotionEvent upEvent) {}
}
