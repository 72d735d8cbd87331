package com.dalrador.android.gumdropbridge.core;

/**GumdropBridgeGameState
 * <p>
 *  Enumeration of the names for
 *  several important game states
 */
public class GumdropBridgeGameState {
	//States the game can be in
	public static final int STATE_NO_WORLD_LOADED		= 0;
	/**
	 * Values are compared with the activity's m_gameState and used as switch cases, so they must
	 * stay distinct.
	 */
	public static final int STATE_CONSTRUCTING			= 1;
	public static final int STATE_SIMULATION_RUNNING	= 2;
	public static final int STATE_SIMULATION_PAUSED		= 3;
	public static final int STATE_LEVEL_COMPLETE		= 4;
}
