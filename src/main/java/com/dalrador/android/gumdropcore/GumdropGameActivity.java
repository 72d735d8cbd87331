/*
 * Physics activity base for the gumdrop game: once a world loads it refreshes the undo buttons,
 * and its undo and resource-display hooks do nothing unless a subclass overrides them.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;

public abstract class GumdropGameActivity extends FCPhysicsActivity2D
{
	@Override
	protected void onWorldLoaded(FCPhysicsWorld2D world)
	{
		super.onWorldLoaded(world);
		updateUndoButtonStates();
	}

	public void updateUndoButtonStates()
	{
	}

	public void updateResourceDisplay(float displayAmount)
	{
	}

	public void updateResourceDisplay()
	{
	}
}
