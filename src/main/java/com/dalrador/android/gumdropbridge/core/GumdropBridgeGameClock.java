package com.dalrador.android.gumdropbridge.core;

import com.dalrador.android.fcgeneral.FCGameClock;

//Exposes addElapsedTime so callers can advance the clock
//by arbitrary amounts.
public class GumdropBridgeGameClock extends FCGameClock {
	/**
	 * Adds no state; exists so the clock type can be used within this game.
	 */
	public GumdropBridgeGameClock(){
		super();
	}

	@Override
	public void addElapsedTime(long elapsedTime){
		super.addElapsedTime(elapsedTime);
	}
}
