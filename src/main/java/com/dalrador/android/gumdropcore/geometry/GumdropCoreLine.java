/*
 * A line that also records a line category, ground or toothpick, set once at construction so
 * callers can tell kinds apart without instanceof.
 */
package com.dalrador.android.gumdropcore.geometry;

import com.dalrador.android.fcgeneral.geometry.FCLine;

public class GumdropCoreLine extends FCLine {
	public static final int GUMDROP_LINE_TYPE_GROUND = 1;
	public static final int GUMDROP_LINE_TYPE_TOOTHPICK = 2;
	public int m_gumdropLineType;

	public GumdropCoreLine(int gumdropLineType, float startX, float startY, float endX, float endY) {
		super(startX, startY, endX, endY);
		
		m_gumdropLineType = gumdropLineType;
	}

	
}
