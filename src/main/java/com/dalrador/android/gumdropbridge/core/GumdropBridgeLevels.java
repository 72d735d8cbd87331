/*
 * Fixed count of 21 levels; id 0 is named "Tutorial", and id 5 becomes "Level 5".
 */
package com.dalrador.android.gumdropbridge.core;

public class GumdropBridgeLevels {	
	public static final int NUM_LEVELS = 21;
	
	public static int getNumLevels() {
		return NUM_LEVELS;
	}
	
	public static String getLevelName(int levelId) {
		if(0 == levelId)
			return "Tutorial";
		
		return "Level " + levelId;
	}
}
