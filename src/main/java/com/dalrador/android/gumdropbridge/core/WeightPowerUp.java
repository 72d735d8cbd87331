/*
 * Power-up pick-up that stores a density scale factor and draws the caller's drawable wrapped in a
 * WeightDrawable.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.drawable.Drawable;

public class WeightPowerUp extends PickUp
{
	public float m_densityScaleFactor;
	
	public WeightPowerUp(int id, int worldCenterX, int worldCenterY, int radius, float densityScaleFactor, Drawable drawable)
	{
		super(id, GumdropBridgeGameWorld.PIECE_TYPE_POWER_UP, GumdropBridgeGameWorld.PIECE_SUBTYPE_POWER_UP_WEIGHT, 
			worldCenterX, worldCenterY, radius, null);
		m_densityScaleFactor = densityScaleFactor;
		// Bounds are set after construction so WeightDrawable can derive its circle centre from
		// the square around the pick-up.
		WeightDrawable weightDrawable = new WeightDrawable(id, drawable, radius);
		weightDrawable.setBounds(Math.round(worldCenterX - radius), Math.round(worldCenterY - radius), 
			Math.round(worldCenterX + radius), Math.round(worldCenterY + radius));
		setDrawable(weightDrawable);
	}
}
