/*
 * A toothpick-category line of the support kind that keeps the support toothpick it came from, so
 * a line hit can reach it.
 */
package com.dalrador.android.gumdropcore.geometry;

import com.dalrador.android.gumdropcore.SupportToothpick;

public class SupportToothpickLine extends ToothpickLine {
	public SupportToothpick m_toothpick;
	
	public SupportToothpickLine(SupportToothpick toothpick, float startX, float startY, float endX, float endY) {
		super(TOOTHPICK_TYPE_SUPPORT, startX, startY, endX, endY);
		m_toothpick = toothpick;
	}

	
}
