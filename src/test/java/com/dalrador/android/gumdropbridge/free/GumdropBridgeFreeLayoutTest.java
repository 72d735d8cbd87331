/*
 * Lays out the free game screen's layout as it looks during a run, with the HUD, the banner frame
 * and the house banner visible, and checks that the banner, the budget text and the replay label
 * do not overlap. The layout is inflated into a plain activity, with a factory that swaps the game
 * surface for a plain view, and the budget is given the HUD's typeface so that its measured width
 * is realistic. The decor view is then measured and laid out at its current size, and the three
 * views' visible bounds on screen are compared pair by pair.
 */
package com.dalrador.android.gumdropbridge.free;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrador.android.gumdropbridge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The free game screen as a run shows it, in the landscape that the manifest sets, with text measured as a device would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class GumdropBridgeFreeLayoutTest
{
	@Test
	public void bannerBudgetAndReplayLabelAreAllReadableDuringARun()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A cloned inflater is used because an inflater's factory can only be set once, and the
		// activity's own inflater may already have one.
		LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity);
		// The game surface needs its game activity; a plain view of the same size stands in for it.
		inflater.setFactory((name, context, attrs) -> name.endsWith(".GumdropBridgeGameSurface") ? new View(context, attrs) : null);
		activity.setContentView(inflater.inflate(R.layout.game_activity_free_layout, null));
		// These views are made visible as a run would make them, since hidden views take no space
		// and would pass the overlap check trivially.
		activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDFrameLayout).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.adViewFrame).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.houseAdView).setVisibility(View.VISIBLE);
		TextView budgetText = (TextView)activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDResourceTextView);
		// The typeface is set before the text because glyph widths decide how wide the budget
		// label measures.
		budgetText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Arvo-Bold.ttf")); // as the game HUD sets it
		budgetText.setText("$411.00");
		((TextView)activity.findViewById(com.dalrador.android.gumdropbridge.core.R.id.gameHUDReplayText)).setText("Replay: Level 20 (by Someone)");
		View root = activity.getWindow().getDecorView();
		// Measuring with EXACTLY at the decor view's current size and then calling layout puts
		// every view at its final position before the bounds are read.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());

		Rect banner = bounds(activity, R.id.houseAdView);
		Rect budget = bounds(activity, com.dalrador.android.gumdropbridge.core.R.id.gameHUDResourceTextView);
		Rect replay = bounds(activity, com.dalrador.android.gumdropbridge.core.R.id.gameHUDReplayText);
		// Each message prints both rectangles so that a failure shows where the two views
		// overlapped.
		assertFalse(banner + " " + budget, Rect.intersects(banner, budget));
		assertFalse(banner + " " + replay, Rect.intersects(banner, replay));
		assertFalse(budget + " " + replay, Rect.intersects(budget, replay));
	}

	/**
	 * Returns the view's visible rectangle in window coordinates; the rectangle stays empty if
	 * none of the view is visible.
	 */
	private static Rect bounds(Activity activity, int id)
	{
		Rect r = new Rect();
		activity.findViewById(id).getGlobalVisibleRect(r);
		return r;
	}
}
