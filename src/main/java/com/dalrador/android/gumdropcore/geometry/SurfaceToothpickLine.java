/*
 * A toothpick-category line of the surface kind that keeps the surface toothpick it came from, so
 * a line hit can reach it.
 */
package com.dalrador.android.gumdropcore.geometry;

import com.dalrador.android.gumdropcore.SurfaceToothpick;

public class SurfaceToothpickLine extends ToothpickLine {
	public SurfaceToothpick m_toothpick;
	
	public SurfaceToothpickLine(SurfaceToothpick toothpick, float startX, float startY, float endX, float endY) {
		super(TOOTHPICK_TYPE_SURFACE, startX, startY, endX, endY);
		m_toothpick = toothpick;
	}
	
	
}
