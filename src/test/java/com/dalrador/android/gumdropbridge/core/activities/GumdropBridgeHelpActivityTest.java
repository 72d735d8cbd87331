/*
 * Robolectric tests for the help screen: its three tabs, the feedback and crash-log emails,
 * clearing crash logs and the privacy policy dialog. sentEmail clicks a button and unwraps the
 * chooser it starts, so every email test checks the same send intent and recipient. The crash-log
 * test changes the JVM-wide default uncaught exception handler, and the @After method resets it so
 * that no other test inherits it.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.dalrador.android.fcgeneral.FCUncaughtExceptionHandler;
import com.dalrador.android.gumdropbridge.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeHelpActivityTest {
	@After
	public void removeCrashHandler() {
		// The default handler is shared by the whole JVM, so leaving a handler installed would
		// affect every test that runs afterwards.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private GumdropBridgeHelpActivity open() {
		return Robolectric.buildActivity(GumdropBridgeHelpActivity.class).setup().get();
	}

	private Intent sentEmail(GumdropBridgeHelpActivity help, int buttonId) {
		help.findViewById(buttonId).performClick();
		// The button must start a chooser whose EXTRA_INTENT is the actual send intent; a direct
		// send would fail the first assert.
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		return email;
	}

	@Test
	public void showsTabsAndSendsFeedbackEmail() {
		GumdropBridgeHelpActivity help = open();
		TabHost tabs = help.getTabHost();
		String[] tags = {"gameplay", "report_a_problem", "about"};
		String[] labels = {"Gameplay", "Report a Problem", "About"};
		int[] views = {R.id.helpActivityGameplayView, R.id.helpActivityReportAProblemView, R.id.helpActivityAboutView};
		// Tags, labels and content views are matched by index in the three arrays.
		for (int i = 0; i < 3; i++) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs).getSpecByTag(tags[i]));
			assertEquals(labels[i], tab.getIndicatorLabel());
			assertEquals(views[i], tab.getContentViewId());
			assertNotNull(help.findViewById(views[i]));
		}
		assertEquals(0, tabs.getCurrentTab());

		Intent email = sentEmail(help, R.id.helpActivitySendEmailButton);
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Gumdrop Bridge Feedback ["));
	}

	@Test
	public void sendsAndClearsCrashLogs() throws Exception {
		// A stand-in for the platform's own handler, which the crash handler passes each crash on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		GumdropBridgeHelpActivity help = open();
		// A freshly opened screen with no stored logs keeps the send-logs section gone.
		assertEquals(View.GONE, help.findViewById(R.id.helpActivitySendErrorLogsLayout).getVisibility());

		Thread crashing = new Thread(() -> { throw new IllegalStateException("test crash"); });
		crashing.start();
		// join makes the crash finish, and its log be written, before the help screen is opened
		// again.
		crashing.join();

		help = open();
		// The Report a Problem tab is selected so that isShown can be true for the section inside
		// it.
		help.getTabHost().setCurrentTab(1);
		assertTrue(help.findViewById(R.id.helpActivitySendErrorLogsLayout).isShown());
		assertTrue(sentEmail(help, R.id.helpActivitySendErrorLogsButton).getStringExtra(Intent.EXTRA_TEXT).contains("test crash"));

		help.findViewById(R.id.helpActivityClearErrorLogsButton).performClick();
		assertEquals("Error logs cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(0, FCUncaughtExceptionHandler.getNumErrorLogs(help));
		assertEquals(View.GONE, help.findViewById(R.id.helpActivityClearErrorLogsLayout).getVisibility());
	}

	@Test
	public void showsPrivacyPolicy() throws Exception {
		GumdropBridgeHelpActivity help = open();
		help.findViewById(R.id.helpActivityPrivacyPolicyButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
		String policy = new String(help.getResources().openRawResource(R.raw.privacy_policy).readAllBytes(), "UTF-8");
		// The length check keeps the equality below from passing on two empty strings.
		assertTrue(policy.length() > 0);
		assertEquals(policy, shadowOf(dialog).getMessage().toString());
	}
}
