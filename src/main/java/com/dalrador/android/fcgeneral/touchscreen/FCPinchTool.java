package com.dalrador.android.fcgeneral.touchscreen;

import android.content.Context;
import android.view.MotionEvent;

import com.dalrador.android.fcgeneral.FCUtility;

/**
 * Base class for touch modules that assumes exclusive control once started.
 *
 */
public class FCPinchTool extends FCTouchTool {
    // Pinch default constants.
    protected static final int DEFAULT_START_THRESHOLD = 0;

    // Pinch states.
    protected static final int PINCH_STATE_NONE = 0;
    /**
     * Pending means two fingers are down but the distance change has not yet met the start
     * threshold.
     */
    protected static final int PINCH_STATE_PENDING = 1;
    protected static final int PINCH_STATE_IN_PROGRESS = 2;
    /**
     * Pointer up keeps the sequence alive with one finger so the pinch can resume when a second
     * finger returns.
     */
    protected static final int PINCH_STATE_POINTER_UP = 3;

    // Pinch state variables.
    protected int m_pinchState;
    /**
     * Squared so it can be compared with the squared change in finger distance.
     */
    protected float m_startThresholdSquared;
    protected FCMotionEvent m_downEvent;
    /**
     * Squared start distance, used only for the threshold check.
     */
    protected float m_startDistanceSquared;
    /**
     * The last reported distance between the two fingers, used as the previous value in
     * onPinchContinued().
     */
    protected float m_pinchDistance;

    public FCPinchTool(Context context) {
        m_downEvent = null;
        m_pinchState = PINCH_STATE_NONE;
        // With DEFAULT_START_THRESHOLD at 0 this is 0 pixels, so pinches are accepted on the first
        // check.
        setStartThreshold(getDefaultStartThreshold(context));
    }

    public void setStartThreshold(float threshold) {
        m_startThresholdSquared = threshold * threshold;
    }

    protected static int getDefaultStartThreshold(Context context) {
        // Converts density-independent pixels to pixels for the current screen.
        return FCUtility.dpToPixels(context, DEFAULT_START_THRESHOLD);
    }

    /**
     * Checks whether the current {@link android.view.MotionEvent} changes the distance between the
     * two fingers by at least the start threshold for the pinch to start.
     * @param event the motion event from onTouchEvent
     * @return whether the current motion event meets the required threshold before the motion
     *         will be considered a pinch motion
     */
    protected boolean meetsStartThreshold(FCMotionEvent event) {
        // Fewer than two pointers never meets the threshold.
        boolean meetsThreshold = false;
        // Make sure both fingers are down.
        if (event.getPointerCount() >= 2) {
            // If the start threshold is 0, start can never be denied on this check.  Otherwise do
            // the full math and calculate whether this is an acceptable motion.
            if (0.0f == m_startThresholdSquared) {
                // Skips the distance math, so a zero threshold accepts any two-finger event.
                meetsThreshold = true;
            } else {
                float deltaX = event.getX(0) - event.getX(1);
                float deltaY = event.getY(0) - event.getY(1);
                float currentDistanceSquared = deltaX * deltaX + deltaY * deltaY;
                // The change in distance is squared to compare with the squared threshold:
                // starting 100 apart and moving to 110 gives 10, squared 100.
                float distanceChange = (float)Math.sqrt(currentDistanceSquared) -
                    (float)Math.sqrt(m_startDistanceSquared);
                meetsThreshold = distanceChange * distanceChange >= m_startThresholdSquared;

            }
        }

        return meetsThreshold;
    }

    /**
     * Takes a touch event and processes it as a pinch.
     * @param nativeEvent the native motion event from onTouchEvent
     */
    @Override
    public int handleEvent(MotionEvent nativeEvent) {
        // Stays HANDLE_EVENT_NO unless a branch below claims the event.
        int willHandleEvent = HANDLE_EVENT_NO;

        // The wrapper gives pointer-indexed access regardless of the API level.
        FCMotionEvent event = FCMotionEvent.wrapEvent(nativeEvent);

        // Mask off the pointer index bits to get the bare action.
        int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

        // Handle current pinch state.
        if (PINCH_STATE_NONE == m_pinchState) {
            // No pinch sequence started.
            if (MotionEvent.ACTION_POINTER_DOWN == pointerAction) {
                // A second finger coming down is what starts a pinch; a single-finger down is
                // ignored.
                if (onValidateStartingPoints(event)) {
                    // Start a pending pinch.
                    m_pinchState = PINCH_STATE_PENDING;

                    // Get the starting cartesian distance between the two fingers.
                    float deltaX = event.getX(0) - event.getX(1);
                    // Reads pointer indexes 0 and 1, which assumes exactly the first two pointers
                    // form the pinch.
                    float deltaY = event.getY(0) - event.getY(1);
                    m_startDistanceSquared = deltaX * deltaX + deltaY * deltaY;
                    // Seeds the previous distance so the first onPinchContinued() reports change
                    // since the second finger landed.
                    m_pinchDistance = (float)Math.sqrt(m_startDistanceSquared);

                    // Kept as a copy because the native event is reused after this call; recycled
                    // in resetState().
                    m_downEvent = FCMotionEvent.obtain(event);

                    // Checked after m_startDistanceSquared is set, since the threshold test
                    // compares against it.
                    if (onValidateAcceptance(event)) {
                        // Pinch accepted right away.  Signal to other areas of the app that this
                        // module has exclusive mode on pinching.
                        willHandleEvent = HANDLE_EVENT_CONTINUED;
                        // Set before callbacks so a reset triggered from within them is not
                        // overwritten afterwards.
                        m_pinchState = PINCH_STATE_IN_PROGRESS;

                        // Process the event.
                        float firstPointerX = event.getX(0);
                        float firstPointerY = event.getY(0);
                        float secondPointerX = event.getX(1);
                        float secondPointerY = event.getY(1);
                        float currentDistance = FCUtility.getLineDistance(
                            firstPointerX,
                            firstPointerY,
                            secondPointerX,
                            secondPointerY
                        );
                        onPinchStart(
                            m_downEvent,
                            event,
                            (firstPointerX + secondPointerX) / 2.0f,
                            (firstPointerY + secondPointerY) / 2.0f,
                            currentDistance
                        );
                        // The previous distance is the start distance, so on immediate acceptance
                        // this reports zero change.
                        onPinchContinued(m_downEvent, event, m_pinchDistance, currentDistance);
                        // Stored after the callback so the next move reports only its own change.
                        m_pinchDistance = currentDistance;
                    }
                }
            }
        } else if (PINCH_STATE_PENDING == m_pinchState) {
            // The pinch was started with a second finger, but we haven't performed an acceptable
            // first frame of motion.
            if (MotionEvent.ACTION_POINTER_UP == pointerAction) {
                // No longer have a pinch since both fingers are no longer down.
                resetState();
            } else if (MotionEvent.ACTION_MOVE == pointerAction) {
                // Other actions, including an extra pointer down, leave the pending pinch
                // untouched.
                if (onValidateAcceptance(event)) {
                    // Meets pinch threshold.  Signal to other areas of the app that this module
                    // has exclusive mode on pinching.
                    willHandleEvent = HANDLE_EVENT_CONTINUED;
                    // Set before callbacks so a reset triggered from within them is not
                    // overwritten afterwards.
                    m_pinchState = PINCH_STATE_IN_PROGRESS;

                    // Process the event.
                    float firstPointerX = event.getX(0);
                    float firstPointerY = event.getY(0);
                    float secondPointerX = event.getX(1);
                    float secondPointerY = event.getY(1);
                    float currentDistance = FCUtility.getLineDistance(
                        firstPointerX,
                        firstPointerY,
                        secondPointerX,
                        secondPointerY
                    );
                    onPinchStart(
                        m_downEvent,
                        event,
                        (firstPointerX + secondPointerX) / 2.0f,
                        (firstPointerY + secondPointerY) / 2.0f,
                        currentDistance
                    );
                    // Reports change from the distance at the second finger's landing, not from
                    // the previous move.
                    onPinchContinued(m_downEvent,event, m_pinchDistance, currentDistance);
                    m_pinchDistance = currentDistance;
                }
            }
        } else if (PINCH_STATE_IN_PROGRESS == m_pinchState) {
            // ACTION_UP is only sent when the last finger lifts, ending the sequence.
            if (MotionEvent.ACTION_UP == pointerAction) {
                // The last finger was lifted, so the pinch ends.
                willHandleEvent = HANDLE_EVENT_COMPLETE;
                onPinchStop(m_downEvent, event);
                resetState();
            } else if (MotionEvent.ACTION_POINTER_UP == pointerAction) {
                // Secondary finger was lifted.  Keep control and wait for a finger to come back
                // down to resume the pinch, or for the last finger to be lifted to end it.
                willHandleEvent = HANDLE_EVENT_CONTINUED;
                // The tool keeps ownership while one finger remains so the handler does not hand
                // the sequence to another tool.
                m_pinchState = PINCH_STATE_POINTER_UP;
                onPinchPointerUp(m_downEvent, event);
            } else if (MotionEvent.ACTION_MOVE == pointerAction) {
                willHandleEvent = HANDLE_EVENT_CONTINUED;

                // Something moved while pinching.  Perform the update.
                {
                    // Indexes 0 and 1 are taken as the pinching pair even if more fingers are
                    // down.
                    float firstPointerX = event.getX(0);
                    float firstPointerY = event.getY(0);
                    float secondPointerX = event.getX(1);
                    float secondPointerY = event.getY(1);
                    float currentDistance = FCUtility.getLineDistance(
                        firstPointerX,
                        firstPointerY,
                        secondPointerX,
                        secondPointerY
                    );
                    // previousDistance comes from the last move, so each callback gets a
                    // single-step change.
                    onPinchContinued(m_downEvent, event, m_pinchDistance, currentDistance);
                    m_pinchDistance = currentDistance;
                }
            } else {
                // Keep exclusive control for any other action during the pinch.
                willHandleEvent = HANDLE_EVENT_CONTINUED;
            }
        } else if (PINCH_STATE_POINTER_UP == m_pinchState) {
            // Keep exclusive control unless the sequence ends below.
            willHandleEvent = HANDLE_EVENT_CONTINUED;
            // Only a returning second finger resumes; moves of the single remaining finger are
            // claimed but ignored.
            if (MotionEvent.ACTION_POINTER_DOWN == pointerAction) {
                if (onValidateStartingPoints(event)) {
                    // This is a non-first event.  Make sure it meets all pinch start criteria.
                    m_pinchState = PINCH_STATE_IN_PROGRESS;

                    // Get the starting cartesian distance between the two fingers.
                    float deltaX = event.getX(0) - event.getX(1);
                    float deltaY = event.getY(0) - event.getY(1);
                    // A fresh baseline is taken so the resumed pinch does not jump by the gap
                    // between old and new finger spacing.
                    m_startDistanceSquared = deltaX * deltaX + deltaY * deltaY;
                    m_pinchDistance = (float)Math.sqrt(m_startDistanceSquared);

                    // Throw the event into the tool.
                    willHandleEvent = HANDLE_EVENT_CONTINUED;

                    // No threshold check is made on resume; the pinch continues right away.
                    onPinchPointerBackDown(m_downEvent, event, m_pinchDistance);
                }
            } else if (MotionEvent.ACTION_UP == pointerAction) {
                // COMPLETE lets the handler drop this tool as the exclusive owner.
                willHandleEvent = HANDLE_EVENT_COMPLETE;
                onPinchStop(m_downEvent, event);
                resetState();
            }
        }

        return willHandleEvent;
    }

    /**
     * Resets the state machine to a state where a new pinch sequence can start.
     */
    @Override
    public void resetState() {
        // Null when no pinch was started, so there is nothing to recycle.
        if (null != m_downEvent) {
            m_downEvent.recycle();
        }
        m_downEvent = null;
        m_pinchState = PINCH_STATE_NONE;
        // Distances are cleared so a new sequence cannot compare against stale values.
        m_pinchDistance = 0.0f;
        m_startDistanceSquared = 0.0f;
    }

    /**
     * Runs preliminary threshold checks on whether the tool should perform the touch event. Override
     * this in derivative classes to add in more strict pinch start threshold checks.
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a pinch motion
     */
    protected boolean onValidateStartingPoints(FCMotionEvent event) {
        // Default allows every second-finger press to begin a pending pinch.
        return true;
    }

    /**
     * Runs preliminary acceptance checks on whether the tool should perform the touch event. Override
     * this in derivative classes to add more strict pinch threshold checks.
     * NOTE: MAKE SURE TO MAINTAIN THIS FUNCTION IN DERIVATIVE CLASSES IF YOU WANT THE BASIC
     * THRESHOLD CHECK INCLUDED!
     * @param event the motion event from onTouchEvent
     * @return whether the parent motion event constitutes a pinch motion
     */
    protected boolean onValidateAcceptance(FCMotionEvent event) {
        // This is the base check.  If it isn't maintained in derivative implementations, any events
        // will always be accepted.
        return meetsStartThreshold(event);
    }

    /**
     * Runs once the tool officially accepts a pinch motion sequence.  Recommended use is for resetting
     * other touch tools via {@link FCTouchHandler#resetToolStates(FCTouchTool)}.
     * @param downEvent the down event that started the pinch
     * @param currentEvent the events signalling that this sequence will be treated as a pinch
     * @param pinchCenterX the starting x location of the virtual finger in the center of the two
     *                     current fingers
     * @param pinchCenterY the starting y location of the virtual finger in the center of the two
     *                     current fingers
     * @param startDistance the starting distance between the two fingers
     */
    protected void onPinchStart(
        FCMotionEvent downEvent,
        FCMotionEvent currentEvent,
        float pinchCenterX,
        float pinchCenterY,
        float startDistance
    ) {}

    /**
     * Runs when the second finger is lifted while two were active.
     * @param downEvent the down event that started the pinch
     * @param upEvent the motion event from MotionEvent.ACTION_POINTER_UP
     */
    protected void onPinchPointerUp(FCMotionEvent downEvent, FCMotionEvent upEvent) {}

    /**
     * Runs when a second pointer touches back down at some point after the second finger has been
     * lifted, while the pinch hasn't ended yet.
     * @param downEvent the down event that started the pinch
     * @param currentEvent the event signalling that a second pointer has touched back down on
     *                     the screen while another is still touching it
     * @param startDistance the new starting distance between the two fingers
     */
    protected void onPinchPointerBackDown(
        FCMotionEvent downEvent,
        FCMotionEvent currentEvent,
        float startDistance
    ) {}

    /**
     * Runs when the user moves her fingers while pinching.
     * @param downEvent the down event that started the pinch
     * @param currentEvent the event representing the current user motion
     * @param previousDistance the previous virtual pinching finger distance
     * @param currentDistance the current virtual pinching finger distance
     */
    protected void onPinchContinued(
        FCMotionEvent downEvent,
        FCMotionEvent currentEvent,
        float previousDistance,
        float currentDistance
    ) {}

    /**
     * Runs when the user takes her finger off of the screen and no other tool wants to perform an
     * action for the sequence.
     * @param downEvent the down event that started the pinch
     * @param upEvent the up event that ended the pinch
     */
    protected void onPinchStop(FCMotionEvent downEvent, FCMotionEvent upEvent) {}
}
