/*
 * A line built only with the ground line type, for ground segments.
 */
package com.dalrador.android.gumdropcore.geometry;

public class GroundLine extends GumdropCoreLine {
	public GroundLine(float startX, float startY, float endX, float endY) {
		super(GUMDROP_LINE_TYPE_GROUND, startX, startY, endX, endY);
	}
}
