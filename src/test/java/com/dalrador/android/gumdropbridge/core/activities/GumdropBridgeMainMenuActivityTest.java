/*
 * Robolectric tests for the main menu: that the launcher intent points to it, that the volume
 * button toggles and saves the sound setting, where Play and Help lead, and how the score update
 * dialog behaves. launch always builds the menu from the package's own launch intent, as the
 * system would start it. volumeIcon reads back which drawable resource the volume button was
 * given, so the toggle is checked both on the current screen and on a newly launched one.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;
import com.dalrador.android.gumdropbridge.free.GumdropBridgeFreeLevelSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeMainMenuActivityTest {
	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(GumdropBridgeMainMenuActivity.class, launcher).setup().get();
	}

	private int volumeIcon(Activity activity) {
		ImageButton volume = (ImageButton) activity.findViewById(R.id.mainMenuVolumeButton);
		// getCreatedFromResId gives the resource id of the drawable in use, which tells the on and
		// off icons apart.
		return shadowOf(volume.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void appStartsOnMainMenu() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(GumdropBridgeMainMenuActivity.class.getName(), launcher.getComponent().getClassName());
		Activity menu = launch();
		assertTrue(menu.findViewById(R.id.mainMenuPlayButton).isShown());
		assertTrue(menu.findViewById(R.id.mainMenuHelpButton).isShown());
		// With fresh preferences, sound starts enabled.
		assertEquals(R.drawable.volume_on_button_selector, volumeIcon(menu));
	}

	@Test
	public void volumeButtonTogglesSoundAndIsRemembered() {
		Activity menu = launch();
		menu.findViewById(R.id.mainMenuVolumeButton).performClick();
		assertFalse(GumdropBridgePersistence.getSoundEnabled(menu));
		assertEquals(R.drawable.volume_off_button_selector, volumeIcon(menu));
		// A newly launched menu shows the off icon, so the setting is read back from storage and
		// not only kept on the first screen.
		assertEquals(R.drawable.volume_off_button_selector, volumeIcon(launch()));

		menu.findViewById(R.id.mainMenuVolumeButton).performClick();
		assertTrue(GumdropBridgePersistence.getSoundEnabled(menu));
		assertEquals(R.drawable.volume_on_button_selector, volumeIcon(launch()));
	}

	@Test
	public void playOpensLevelSelectAndHelpOpensHelp() {
		Activity menu = launch();
		menu.findViewById(R.id.mainMenuPlayButton).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		// The free application's getter names the free level select; the core default would differ.
		assertEquals(GumdropBridgeFreeLevelSelectActivity.class.getName(), started.getComponent().getClassName());

		menu.findViewById(R.id.mainMenuHelpButton).performClick();
		assertEquals(GumdropBridgeHelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** Submitted scores are updated on a thread of their own, behind a progress dialog. */
	@Test
	public void scoreUpdateDialogGoesWhenTheUpdateEnds() throws InterruptedException {
		final GumdropBridgeMainMenuActivity menu = (GumdropBridgeMainMenuActivity) launch();
		// The score update method runs on a plain thread here, as it does in the app.
		Thread update = new Thread() {
			@Override
			public void run() {
				menu.adjustOpenFeintScores();
			}
		};
		update.start();
		update.join(); // done before the UI thread has shown the dialog
		// Idling the main looper runs the dialog work that the update thread posted, both showing
		// and dismissing, in the order it was posted.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Updating high scores...", shadowOf(dialog).getMessage().toString());
		// The dialog was created with its message but has already been dismissed, because the
		// update ended before the main thread ran.
		assertFalse(dialog.isShowing());
	}
}
