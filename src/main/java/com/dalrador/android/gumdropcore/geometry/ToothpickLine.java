/*
 * A line always in the toothpick category, with a second field for surface or support; these
 * values share numbers with the ground and toothpick categories.
 */
package com.dalrador.android.gumdropcore.geometry;

public class ToothpickLine extends GumdropCoreLine {
	public static final int TOOTHPICK_TYPE_SURFACE = 1;
	public static final int TOOTHPICK_TYPE_SUPPORT = 2;
	
	public int m_toothpickType;
	
	public ToothpickLine(int toothpickType, float startX, float startY, float endX, float endY) {
		super(GumdropCoreLine.GUMDROP_LINE_TYPE_TOOTHPICK, startX, startY, endX, endY);
		m_toothpickType = toothpickType;
	}
	
}
