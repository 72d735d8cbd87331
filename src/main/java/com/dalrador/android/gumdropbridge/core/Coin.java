package com.dalrador.android.gumdropbridge.core;

import android.graphics.drawable.BitmapDrawable;

/**
 * Represents a pickup coin object placed throughout the level.
 * Overrides PickUp only because it uses a special drawable.
 */
public class Coin extends PickUp{
	//We need to create a custom drawable to do the coin's special draw call.
	public Coin(int id, int worldCenterX, int worldCenterY, int radius, BitmapDrawable coinDrawable){
		// The drawable is passed as null because the base class cannot build the circle-backed
		// drawable; it is attached afterwards with setDrawable.
		super(id, GumdropBridgeGameWorld.PIECE_TYPE_COIN,
				0, worldCenterX,
				worldCenterY, radius, null);
		CoinDrawable drawable = new CoinDrawable(id,coinDrawable,radius);
		// Bounds form a square of side 2*radius centred on the coin, e.g. centre (100,50), radius
		// 10 gives (90,40)-(110,60).
		drawable.setBounds(
				Math.round(worldCenterX-radius),
				Math.round(worldCenterY-radius),
				Math.round(worldCenterX+radius),
				Math.round(worldCenterY+radius));
		setDrawable(drawable);
	}
}
