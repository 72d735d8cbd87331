/*
 * Checks which one-time tip each level opens with, and that Back asks before leaving.
 * openingDialog() clears the recorded dialogs before each open, so any title it returns comes from
 * that opening only. answer() clicks a button and then idles the main looper so that work posted
 * by the click runs. A tip choice persists across openings within a test.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The one-time tips and Back leaving a level. */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameActivityDialogTest
{
	/** Opens the level and returns the title of the dialog it shows, or null. */
	private static String openingDialog(int levelId)
	{
		// Without this reset, a tip from an earlier opening would still count as the latest
		// dialog.
		ShadowAlertDialog.reset();
		open(GumdropBridgeGameActivity.class, levelId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog can remain the latest one, so only a dialog still showing counts.
		return (dialog != null && dialog.isShowing()) ? shadowOf(dialog).getTitle().toString() : null;
	}

	private static void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void levelsOneTwoAndSevenShowTheirTipUntilDontShowAgain()
	{
		String[] tips = {"Tip: Pause on Break", "Tip: Pinch to Zoom", "Tip: Weight Boosters"};
		int[] levels = {1, 2, 7};
		for (int i = 0; i < 3; i++)
		{
			assertEquals(tips[i], openingDialog(levels[i]));
			answer(DialogInterface.BUTTON_POSITIVE); // Done
			// Done only closes the tip, so the next opening shows it again.
			assertEquals(tips[i], openingDialog(levels[i]));
			answer(DialogInterface.BUTTON_NEGATIVE); // Don't Show Again
			// After Don't Show Again, that level opens with no dialog.
			assertNull(openingDialog(levels[i]));
		}
		// Level 3 has no tip.
		assertNull(openingDialog(3));
	}

	@Test
	public void backAsksBeforeLeavingTheLevel()
	{
		GumdropBridgeGameActivity a = open(GumdropBridgeGameActivity.class, 3).get();
		a.onBackPressed();
		assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_NEGATIVE); // Cancel
		// Cancel leaves the player in the level.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE); // Exit
		assertTrue(a.isFinishing());
	}
}
