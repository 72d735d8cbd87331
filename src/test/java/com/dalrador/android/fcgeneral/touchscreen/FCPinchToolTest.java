/*
 * Feeds a two-finger gesture, built with GameScreen.event, into an FCPinchTool subclass that
 * records its callbacks. It checks the result code for each event, and then the order and
 * arguments of every callback, all at once, as one string.
 */
package com.dalrador.android.fcgeneral.touchscreen;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.event;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCPinchToolTest {
	/** FCPinchTool is meant to be subclassed; this one records its callbacks. */
	private static class RecordingPinchTool extends FCPinchTool {
		/**
		 * Each callback adds one line here, so the final comparison checks order and values
		 * together.
		 */
		final List<String> m_calls = new ArrayList<String>();

		RecordingPinchTool() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected void onPinchStart(FCMotionEvent downEvent, FCMotionEvent currentEvent,
				float pinchCenterX, float pinchCenterY, float startDistance) {
			m_calls.add("start " + pinchCenterX + "," + pinchCenterY + " " + startDistance);
		}

		@Override
		protected void onPinchContinued(FCMotionEvent downEvent, FCMotionEvent currentEvent,
				float previousDistance, float currentDistance) {
			m_calls.add("continued " + previousDistance + " " + currentDistance);
		}

		@Override
		protected void onPinchStop(FCMotionEvent downEvent, FCMotionEvent upEvent) {
			m_calls.add("stop " + downEvent.getPointerCount());
		}
	}

	@Test
	public void twoFingerPinch() {
		RecordingPinchTool tool = new RecordingPinchTool();
		// This puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP
		// refer to the second finger.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// One finger alone is no pinch, so the first down returns NO.
		assertEquals(FCTouchTool.HANDLE_EVENT_NO,
			tool.handleEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
		// The second finger lands at (200,100): the centre is (150,100) and the distance is 100.
		// This one event gives both the start and a continued call with equal distances, 100 and
		// 100.
		assertEquals(FCTouchTool.HANDLE_EVENT_CONTINUED,
			tool.handleEvent(event(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 100, 100, 200, 100)));
		// The fingers move to x 50 and 250, so the distance grows from 100 to 200.
		assertEquals(FCTouchTool.HANDLE_EVENT_CONTINUED,
			tool.handleEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100)));
		assertEquals(FCTouchTool.HANDLE_EVENT_CONTINUED,
			tool.handleEvent(event(MotionEvent.ACTION_POINTER_UP | secondPointer, 50, 100, 250, 100)));
		// Lifting the last finger completes the gesture. The stop callback gets a down event with
		// two pointers, the event that began the pinch.
		assertEquals(FCTouchTool.HANDLE_EVENT_COMPLETE,
			tool.handleEvent(event(MotionEvent.ACTION_UP, 50, 100)));
		assertEquals("[start 150.0,100.0 100.0, continued 100.0 100.0, continued 100.0 200.0, stop 2]",
			tool.m_calls.toString());
	}
}
