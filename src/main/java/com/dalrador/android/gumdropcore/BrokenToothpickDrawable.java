/*
 * Draws a broken toothpick as a surface-toothpick drawable whose four trailing float arguments are
 * all zero.
 */
package com.dalrador.android.gumdropcore;

public class BrokenToothpickDrawable extends SurfaceToothpickDrawable
{
	public BrokenToothpickDrawable(int id, float width, int colorOne, int colorTwo)
	{
		super(id, width, colorOne, colorTwo, 0.0f, 0.0f, 0.0f, 0.0f);
	}
}
