/*
 * Checks with a counting FCTapUpTool subclass that a press dragged 200 pixels before release is no
 * tap. A later press released one pixel away counts as one tap, so the drag leaves nothing behind.
 */
package com.dalrador.android.fcgeneral.touchscreen;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.event;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCTapUpToolTest {
	/** FCTapUpTool is meant to be subclassed; this one counts its taps. */
	private static class CountingTapUpTool extends FCTapUpTool {
		int m_taps;

		CountingTapUpTool() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected void onTapUp(MotionEvent downEvent, MotionEvent upEvent) {
			++m_taps;
		}
	}

	@Test
	public void aDragIsNoTapAndTheNextTapCounts() {
		CountingTapUpTool tool = new CountingTapUpTool();
		// Every event of the dragged press returns NO, and onTapUp is not called.
		assertEquals(FCTouchTool.HANDLE_EVENT_NO, tool.handleEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
		assertEquals(FCTouchTool.HANDLE_EVENT_NO, tool.handleEvent(event(MotionEvent.ACTION_MOVE, 300, 100)));
		assertEquals(FCTouchTool.HANDLE_EVENT_NO, tool.handleEvent(event(MotionEvent.ACTION_UP, 300, 100)));
		assertEquals(0, tool.m_taps);

		assertEquals(FCTouchTool.HANDLE_EVENT_NO, tool.handleEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
		// A one-pixel drift still counts as a tap: the up event returns SINGLE and the counter
		// reaches 1.
		assertEquals(FCTouchTool.HANDLE_EVENT_SINGLE, tool.handleEvent(event(MotionEvent.ACTION_UP, 101, 100)));
		assertEquals(1, tool.m_taps);
	}
}
