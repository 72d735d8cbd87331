/*
 * Runs a subclass of FCParameterTweakerActivity. Each bound parameter becomes one row of the
 * parameter layout, in bind order. Edits are stored when the activity pauses and can be read
 * through static getters. When the values held in memory are gone, they come back from storage.
 */
package com.dalrador.android.fcgeneral.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrador.android.fcgeneral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FCParameterTweakerActivityTest {
	/** The tweaker is meant to be subclassed; this one binds one int and one float. */
	public static class Tweaker extends FCParameterTweakerActivity {
		@Override
		protected void onBindParameters() {
			bindInt("count", 3);
			bindFloat("scale", 1.5f);
		}

		/**
		 * This clears the static bindings the base class keeps in memory, so the next activity can
		 * see only what was stored.
		 */
		static void forgetValuesInMemory() {
			m_numberBindings = null;
		}
	}

	/**
	 * Row 0 is "count" and row 1 is "scale". In each row, child 1 is the EditText. In the int row,
	 * the clicks below show that child 3 adds one and child 2 takes one away.
	 */
	private static LinearLayout row(Tweaker activity, int index) {
		LinearLayout layout = (LinearLayout)activity.findViewById(R.id.parameterTweakerLinearLayout);
		return (LinearLayout)layout.getChildAt(index);
	}

	@Test
	public void editedNumbersAreKeptAndStored() {
		ActivityController<Tweaker> controller = Robolectric.buildActivity(Tweaker.class).setup();
		Tweaker activity = controller.get();
		// Trace: 3 + 1 + 1 - 1 = 4.
		row(activity, 0).getChildAt(3).performClick();
		row(activity, 0).getChildAt(3).performClick();
		row(activity, 0).getChildAt(2).performClick();
		((EditText)row(activity, 1).getChildAt(1)).setText("2.25");
		// Values are stored when the activity pauses, so the getters are checked only after pause.
		controller.pause();
		assertEquals(4, FCParameterTweakerActivity.getInt("count"));
		assertEquals(2.25f, FCParameterTweakerActivity.getFloat("scale"), 0.0f);

		// A new process has only the stored preferences.
		Tweaker.forgetValuesInMemory();
		activity = Robolectric.setupActivity(Tweaker.class);
		// The reloaded fields show exactly the stored text: "4" and "2.25".
		assertEquals("4", ((EditText)row(activity, 0).getChildAt(1)).getText().toString());
		assertEquals("2.25", ((EditText)row(activity, 1).getChildAt(1)).getText().toString());
	}

	@Test
	public void aClearedIntFieldIgnoresPlusAndMinus() {
		Tweaker activity = Robolectric.setupActivity(Tweaker.class);
		EditText count = (EditText)row(activity, 0).getChildAt(1);
		// With an empty field there is no number to step, so both buttons must leave the field
		// empty rather than put a value in it.
		count.setText("");
		row(activity, 0).getChildAt(3).performClick();
		row(activity, 0).getChildAt(2).performClick();
		assertEquals("", count.getText().toString());
	}
}
