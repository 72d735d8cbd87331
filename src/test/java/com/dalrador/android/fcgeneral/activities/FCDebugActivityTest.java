/*
 * Follows one crash through FCDebugActivity. The default handler in place after the activity
 * starts both records the crash and passes it on to the handler set before it. The activity's menu
 * items then show the stored log, send it by email through a chooser, and clear it, both on screen
 * and in storage.
 */
package com.dalrador.android.fcgeneral.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.FCUncaughtExceptionHandler;
import com.dalrador.android.fcgeneral.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCDebugActivityTest {
	private final Thread.UncaughtExceptionHandler m_previous = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(m_previous);
	}

	@Test
	public void crashLogIsShownSentAndCleared() {
		// Stands in for the platform's handler, which the registered handler passes the crash on to.
		final Throwable[] passedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { passedOn[0] = e; }
		});
		FCDebugActivity activity = Robolectric.setupActivity(FCDebugActivity.class);
		TextView text = (TextView)activity.findViewById(R.id.fc_debug_textview);
		assertEquals("No logs found", text.getText().toString());

		RuntimeException crash = new RuntimeException("boom at the bridge");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passedOn[0]);

		shadowOf(activity).clickMenuItem(FCDebugActivity.MENU_SHOW_LOGS);
		assertTrue(text.getText().toString().contains("boom at the bridge"));

		shadowOf(activity).clickMenuItem(FCDebugActivity.MENU_SEND_LOGS);
		// Sending starts a chooser that wraps an ACTION_SEND intent, and the log text goes in
		// EXTRA_TEXT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("boom at the bridge"));

		shadowOf(activity).clickMenuItem(FCDebugActivity.MENU_CLEAR_LOGS);
		assertEquals("No logs found", text.getText().toString());
		// Clearing must empty the stored logs as well as the text view.
		assertEquals(0, FCUncaughtExceptionHandler.getNumErrorLogs(activity));
	}
}
