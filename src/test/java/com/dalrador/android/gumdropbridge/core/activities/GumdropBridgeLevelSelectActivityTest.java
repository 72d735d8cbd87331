/*
 * Robolectric tests for the level select gallery: each level's name, high score and lock, tap
 * handling, and the one-time ratings request. The activity class comes from the application
 * object, so the free build's level select is the one under test. tap builds the item view for a
 * position through the adapter and clicks it, and it returns the next started intent, or null when
 * nothing was started. Preferences are fresh for each test, so unlocks, scores and play counts are
 * written before open.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;
import com.dalrador.android.gumdropbridge.free.GumdropBridgeFreeGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeLevelSelectActivityTest {
	private final Context m_context = RuntimeEnvironment.getApplication();

	private GumdropBridgeLevelSelectActivity open() {
		// The application decides which level select subclass to build.
		return Robolectric.buildActivity(((GumdropBridgeApplication) m_context).getLevelSelectActivityClass()).setup().get();
	}

	private String text(View levelView, int id) {
		return ((TextView) levelView.findViewById(id)).getText().toString();
	}

	private Intent tap(GumdropBridgeLevelSelectActivity activity, int levelId) {
		Gallery gallery = (Gallery) activity.findViewById(R.id.levelSelectGallery);
		// Position and id are both the level id, and the view comes from the adapter as the
		// gallery would show it.
		gallery.performItemClick(gallery.getAdapter().getView(levelId, null, gallery), levelId, levelId);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsEveryLevelWithNameScoreAndLock() {
		// Unlocking level 2 leaves levels 0 to 2 unlocked and 3 to 20 locked, which the loop below
		// checks as levelId <= 2.
		GumdropBridgePersistence.unlockLevel(m_context, 2);
		GumdropBridgePersistence.writeLocalHighScore(m_context, 1, "$12.34");
		Gallery gallery = (Gallery) open().findViewById(R.id.levelSelectGallery);
		Adapter adapter = gallery.getAdapter();
		assertEquals(21, adapter.getCount());

		for (int levelId = 0; levelId < 21; levelId++) {
			View levelView = adapter.getView(levelId, null, gallery);
			assertEquals(levelId == 0 ? "Tutorial" : "Level " + levelId, text(levelView, R.id.levelActivityLevelViewLevelName));
			String score = levelId == 0 ? "Start here!" : levelId == 1 ? "Score: $12.34" : "Score: --";
			assertEquals(score, text(levelView, R.id.levelActivityLevelViewHighScore));
			int lock = levelId <= 2 ? View.GONE : View.VISIBLE;
			assertEquals(lock, levelView.findViewById(R.id.levelActivityLevelViewLockedLayout).getVisibility());
		}
	}

	@Test
	public void tapOpensTutorialOrGameWithLevelAndIgnoresLocked() {
		GumdropBridgePersistence.unlockLevel(m_context, 3);
		GumdropBridgeLevelSelectActivity activity = open();

		// Level 4 is above the unlocked level 3, so the tap starts nothing.
		assertNull(tap(activity, 4));

		Intent tutorial = tap(activity, 0);
		assertEquals(GumdropBridgeTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertEquals(0, tutorial.getIntExtra("LevelId", -1));

		Intent game = tap(activity, 3);
		assertEquals(GumdropBridgeFreeGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("LevelId", -1));
		// Both the tutorial launch and the level 3 launch count as plays, so the count is 2 from a
		// fresh start.
		assertEquals(2, GumdropBridgePersistence.getPlayCount(m_context));
	}

	@Test
	public void ratingsRequestShowsOnceAfterTwentyPlaysWithLevelEightUnlocked() {
		GumdropBridgePersistence.unlockLevel(m_context, 8);
		GumdropBridgePersistence.writePlayCount(m_context, 19);
		open();
		// 19 plays is one short of the threshold, so no dialog has been created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GumdropBridgePersistence.writePlayCount(m_context, 20);
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("We need your help!", shadowOf(dialog).getTitle().toString());

		// reset clears the latest dialog, so a null after the third open shows that no new request
		// was made.
		ShadowAlertDialog.reset();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
