/*
 * Builds a physics rectangle for a piece of broken toothpick, taking density and gravity scale
 * from the game world and the rest of its tuning from fixed toothpick constants, and tags it with
 * the broken-toothpick collision category.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCRectBodyObject;

public class BrokenToothpick
	extends FCRectBodyObject
{
	public BrokenToothpick(
		int id, GumdropGameWorld gameWorld, int centerX, int centerY, int width, int height,
		float rotationAngle, boolean canCollide, FCPhysicsBodyDrawable2D drawable)
	{
		// The angle is negated before it reaches the body, and when canCollide is false the mask
		// is 0, so the piece collides with nothing.
		super(
			id, 2, GumdropGameWorld.PIECE_TYPE_TOOTHPICK,
			0, centerX, centerY, -rotationAngle,
			width, height, false, gameWorld.supplyToothpickDensity(), GumdropGameWorld.TOOTHPICK_RESTITUTION,
			GumdropGameWorld.TOOTHPICK_FRICTION, GumdropGameWorld.TOOTHPICK_LINEAR_DAMPING, GumdropGameWorld.TOOTHPICK_ANGULAR_DAMPING,
			GumdropGameWorld.TOOTHPICK_IS_BULLET,
			gameWorld.supplyToothpickGravityScale(),
			GumdropGameWorld.COLLISION_CATEGORY_BROKEN_TOOTHPICK,
			(canCollide ? gameWorld.supplyBrokenToothpickCollisionMask() : 0),
			drawable);
	}
}
