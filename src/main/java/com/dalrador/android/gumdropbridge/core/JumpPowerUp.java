/*
 * Power-up pick-up that stores a jump velocity pair and is drawn as a blue circle.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class JumpPowerUp extends PickUp
{
	public float m_jumpVelocityX;
	public float m_jumpVelocityY;
	
	public JumpPowerUp(int id, int worldCenterX, int worldCenterY, int radius, float jumpVelocityX, float jumpVelocityY)
	{
		// A null drawable goes to PickUp because super must come first; the real drawable is built
		// and attached right after.
		super(id, GumdropBridgeGameWorld.PIECE_TYPE_POWER_UP, GumdropBridgeGameWorld.PIECE_SUBTYPE_POWER_UP_JUMP, 
			worldCenterX, worldCenterY, radius, null);
		m_jumpVelocityX = jumpVelocityX;
		m_jumpVelocityY = jumpVelocityY;
		ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
		circleDrawable.getPaint().setColor(Color.BLUE);
		FCPhysicsBodyDrawable2D physicsDrawable = new FCPhysicsBodyDrawable2D(id, circleDrawable);
		// Bounds are the square around the circle: centre (100, 50) with radius 10 gives (90, 40,
		// 110, 60).
		physicsDrawable.setBounds(Math.round(worldCenterX - radius), Math.round(worldCenterY - radius), Math.round(worldCenterX + radius), 
			Math.round(worldCenterY + radius));
		setDrawable(physicsDrawable);
	}
}
