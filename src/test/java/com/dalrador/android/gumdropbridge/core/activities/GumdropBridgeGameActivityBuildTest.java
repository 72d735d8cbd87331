/*
 * Drives level 1 through the HUD and touch input to check building. It covers what each tool adds,
 * removes, undoes and redoes, how the budget text follows, which drags are cut or refused, and how
 * one and two fingers pan and zoom the view. Before each test, openLevelOne() turns off the
 * level's pause-on-break tip so no dialog covers the screen, then opens a fresh activity and keeps
 * its world. chooseTool() opens the tool tray, checks that the button is shown, and checks that it
 * hides again once chosen.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import static com.dalrador.android.gumdropbridge.core.activities.GameScreen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Building on level 1 (gap from x 600 to 900, deck anchors at y 600, lower anchors at y 690; $136) with the HUD's tools. */
@RunWith(RobolectricTestRunner.class)
public class GumdropBridgeGameActivityBuildTest
{
	private GumdropBridgeGameActivity m_activity;
	private GumdropBridgeGameWorld m_world;

	@Before
	public void openLevelOne()
	{
		// Turned off before opening so the level's one-time tip dialog does not appear.
		GumdropBridgePersistence.writeShowPauseOnBreakTip(RuntimeEnvironment.getApplication(), false);
		m_activity = open(GumdropBridgeGameActivity.class, 1).get();
		m_world = world(m_activity);
	}

	private void chooseTool(int buttonId)
	{
		press(m_activity, R.id.gameHUDCurrentToolButton);
		// The tool buttons appear only after the current tool button is pressed, and press() fails
		// on a hidden button.
		assertEquals(View.VISIBLE, m_activity.findViewById(buttonId).getVisibility());
		press(m_activity, buttonId);
		assertEquals(View.GONE, m_activity.findViewById(buttonId).getVisibility());
	}

	@Test
	public void toolsPlaceRemoveUndoAndRedoWhileTheBudgetFollows()
	{
		assertEquals("$136.00", budget(m_activity));
		chooseTool(R.id.gameHUDSupportToothpickButton);
		drag(m_activity, 600, 690, 700, 600); // a new gumdrop at the free end
		// The support from the lower anchor ends in empty space, so a fifth gumdrop is added
		// there.
		assertEquals(5, m_world.m_gumdrops.size());
		// The support runs from 600,690 to 700,600, a length of sqrt(100² + 90²) ≈ 134.54; 0.04 x
		// 134.54 ≈ 5.38, and 136 − 5.38 = 130.62.
		assertEquals("$130.62", budget(m_activity)); // 0.04 x 134.5
		chooseTool(R.id.gameHUDSurfaceToothpickButton);
		drag(m_activity, 600, 600, 702, 603); // snaps to that gumdrop
		// Ending at 702,603 lands close enough to the gumdrop at 700,600 that no new gumdrop is
		// made; the piece is then 100 long, and 130.62 − 12 = 118.62.
		assertEquals(5, m_world.m_gumdrops.size());
		assertEquals("$118.62", budget(m_activity)); // 0.12 x 100
		assertEquals(2, m_world.getNumToothpicks());

		press(m_activity, R.id.gameHUDUndoButton);
		assertEquals(1, m_world.getNumToothpicks());
		assertEquals("$130.62", budget(m_activity));
		press(m_activity, R.id.gameHUDRedoButton);
		assertEquals(2, m_world.getNumToothpicks());
		assertEquals("$118.62", budget(m_activity));
		// Redo has used up the only undone step, so its button is disabled again.
		assertFalse(m_activity.findViewById(R.id.gameHUDRedoButton).isEnabled());

		chooseTool(R.id.gameHUDRemovalToolButton);
		tap(m_activity, 650, 600); // the deck piece
		assertEquals(1, m_world.getNumToothpicks());
		assertEquals(5, m_world.m_gumdrops.size()); // still held by the support
		// Removing the piece refunds its full $12.00.
		assertEquals("$130.62", budget(m_activity));

		// Remove All, confirmed through its dialog, also drops the gumdrop that only the placed
		// pieces held, leaving the level's own four.
		choose(m_activity, GumdropBridgeGameActivity.MENU_REMOVE_ALL, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, m_world.getNumToothpicks());
		assertEquals(4, m_world.m_gumdrops.size());
		assertEquals("$136.00", budget(m_activity));
	}

	@Test
	public void tooLongIsCutAtTheMaximumWhileCollidingOrTooCostlyIsRefused()
	{
		drag(m_activity, 600, 600, 900, 600); // 300 long: ends 110 out, the level's maximum
		assertNotNull(m_world.getNearestGumdrop(710, 600));
		// The cut end gets a gumdrop at 600 + 110 = 710 on the deck line; at the surface rate,
		// 0.12 x 110 = 13.20, and 136 − 13.20 = 122.80.
		assertEquals(710f, m_world.getNearestGumdrop(710, 600).m_centerX, 0f);
		assertEquals("$122.80", budget(m_activity));

		drag(m_activity, 600, 600, 550, 650); // into the ground
		drag(m_activity, 710, 600, 600, 690); // across the first piece
		// Neither of those drags placed a piece.
		assertEquals(1, m_world.getNumToothpicks());

		m_world.m_resourceCounter.m_availableResources = 2f; // pays for 16 units, less than the shortest piece
		// This piece would be 90 long and cost 10.80 at 0.12 per unit, so it is refused and the
		// budget stays at $2.00.
		drag(m_activity, 710, 600, 800, 600);
		assertEquals(1, m_world.getNumToothpicks());
		assertEquals("$2.00", budget(m_activity));
	}

	@Test
	public void oneFingerPansAndTwoFingersZoomTheView()
	{
		FCPhysicsViewport2D view = m_activity.m_gameViewport;
		int x = view.getWorldPositionX(), y = view.getWorldPositionY();
		float scale = view.getCurrentScale();
		fingers(m_activity, MotionEvent.ACTION_DOWN, 200, 60); // sky: no gumdrop there
		fingers(m_activity, MotionEvent.ACTION_MOVE, 150, 80);
		fingers(m_activity, MotionEvent.ACTION_MOVE, 100, 100);
		fingers(m_activity, MotionEvent.ACTION_UP, 100, 100);
		// Dragging 100 display units left and 40 down moves the world position right by 100/scale
		// and up by 40/scale, to within one unit.
		assertEquals(x + Math.round(100 / scale), view.getWorldPositionX(), 1);
		assertEquals(y - Math.round(40 / scale), view.getWorldPositionY(), 1);
		assertEquals(0, m_world.getNumToothpicks());

		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
		// finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(m_activity, MotionEvent.ACTION_DOWN, 100, 200);
		fingers(m_activity, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 200, 200);
		fingers(m_activity, MotionEvent.ACTION_MOVE, 50, 200, 250, 200); // fingers twice as far apart
		fingers(m_activity, MotionEvent.ACTION_POINTER_UP | second, 50, 200, 250, 200);
		fingers(m_activity, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(scale + 0.5f, view.getCurrentScale(), 0.01f); // half the pinch factor, added

		// Zooming out by more than the scale stops where the level's whole height fits the screen.
		view.zoomDisplayUnits(100, 200, -2 * view.getCurrentScale());
		// The scale stays positive, and the world Y position is held at 0.
		assertTrue(view.getCurrentScale() > 0);
		assertEquals(0, view.getWorldPositionY());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fingersCloserThanSixDpDoNotZoom()
	{
		float scale = m_activity.m_gameViewport.getCurrentScale();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(m_activity, MotionEvent.ACTION_DOWN, 100, 200);
		// The fingers start 4 pixels apart, which is 2 dp at two pixels per dp.
		fingers(m_activity, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 104, 200);
		fingers(m_activity, MotionEvent.ACTION_MOVE, 100, 200, 110, 200); // 10 pixels: 5 dp at xhdpi
		// Both spreads are under six dp, so the scale does not change.
		assertEquals(scale, m_activity.m_gameViewport.getCurrentScale(), 0.001f);
	}

	@Test
	public void aSupportPricedAtZeroCostsTheSupportRate()
	{
		// A price of 0 makes the world charge the support rate for the piece's length; from
		// 600,690 to 700,600 that length is about 134.54.
		m_world.addSupportToothpick(m_world.getNearestGumdrop(600, 690), m_world.addGumdrop(700, 600, 20, false), 0f);
		assertEquals(136f - 0.04f * 134.54f, m_world.m_resourceCounter.m_availableResources, 0.01f);
	}
}
