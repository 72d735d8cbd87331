/*
 * Power-up pick-up that stores a truck speed and is drawn as a green circle.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

public class SpeedPowerUp extends PickUp
{
	public float m_truckSpeed;
	
	public SpeedPowerUp(int id, int worldCenterX, int worldCenterY, int radius, float truckSpeed)
	{
		// As in the other power-ups, the drawable is attached after super returns, with square
		// bounds: centre (0, 0) and radius 5 give (-5, -5, 5, 5).
		super(id, GumdropBridgeGameWorld.PIECE_TYPE_POWER_UP, GumdropBridgeGameWorld.PIECE_SUBTYPE_POWER_UP_SPEED, 
			worldCenterX, worldCenterY, radius, null);
		m_truckSpeed = truckSpeed;
		ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
		circleDrawable.getPaint().setColor(Color.GREEN);
		FCPhysicsBodyDrawable2D physicsDrawable = new FCPhysicsBodyDrawable2D(id, circleDrawable);
		physicsDrawable.setBounds(Math.round(worldCenterX - radius), Math.round(worldCenterY - radius), Math.round(worldCenterX + radius), 
			Math.round(worldCenterY + radius));
		setDrawable(physicsDrawable);
	}
}
