/*
 * Holds the paints for drawing gumdrops and caches one instance per radius and color pair, so
 * drawables with the same look share paints. getGraphic scans the static list for an exact match,
 * and if none is found it creates a new entry and stores it. Both draw methods fill a circle at a
 * translated point, in the normal color or, when asked, in the toothpick stress color.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class GumdropGraphic
{
	public static final int CENTER_MAGENTA = Color.MAGENTA;
	public static final int EDGE_MAGENTA = Color.parseColor("#B300B3");

	protected static final boolean USE_GRADIENT = false;

	/**
	 * Grows by one for each new radius and color combination and is not trimmed in this class.
	 */
	protected static ArrayList<GumdropGraphic> m_graphics = new ArrayList<GumdropGraphic>();

	protected float m_radius;
	protected Paint m_normalPaint;
	protected Paint m_redPaint;
	protected int m_colorOne;
	protected int m_colorTwo;

	protected GumdropGraphic(float radius, int colorOne, int colorTwo)
	{
		m_radius = radius;
		m_normalPaint = createGumdropPaint(radius, colorOne, colorTwo);
		m_redPaint = createNonGradientPaint(ToothpickGraphic.STRESS_COLOR);
		m_colorOne = colorOne;
		m_colorTwo = colorTwo;
	}

	public static GumdropGraphic getGraphic(float radius, int colorOne, int colorTwo)
	{
		int size = m_graphics.size();
		GumdropGraphic currentGraphic = null;
		for (int i = 0; i < size; i++)
		{
			currentGraphic = m_graphics.get(i);
			// Radii are compared with exact float equality, so 20.0f and 20.0001f get separate
			// entries.
			if ((radius == currentGraphic.m_radius) &&
				(colorOne == currentGraphic.m_colorOne) &&
				(colorTwo == currentGraphic.m_colorTwo))
			{
				return currentGraphic;
			}
		}

		GumdropGraphic newGraphic = new GumdropGraphic(radius, colorOne, colorTwo);
		m_graphics.add(newGraphic);
		return newGraphic;
	}

	/**
	 * Fills with colorOne alone, without a gradient.
	 */
	protected static Paint createGumdropPaint(float radius, int colorOne, int colorTwo)
	{
		return createNonGradientPaint(colorOne);
	}

	protected static Paint createNonGradientPaint(int color)
	{
		Paint nonGradientPaint = new Paint();
		nonGradientPaint.setAntiAlias(true);
		nonGradientPaint.setStyle(Paint.Style.FILL);
		nonGradientPaint.setColor(color);
		return nonGradientPaint;
	}

	public void draw(Canvas canvas, float worldX, float worldY, float radius)
	{
		// The circle is drawn around the origin after translating, and restore undoes the
		// translation so the canvas leaves in the state it came in.
		canvas.save();
		canvas.translate(worldX, worldY);
		canvas.drawCircle(0, 0, radius, m_normalPaint);
		canvas.restore();
	}

	/**
	 * Same as the four-argument draw, except that drawRed switches to the stress-color paint.
	 */
	public void draw(Canvas canvas, float worldX, float worldY, float radius, boolean drawRed)
	{
		canvas.save();
		canvas.translate(worldX, worldY);
		if (drawRed)
		{
			canvas.drawCircle(0, 0, radius, m_redPaint);
		}
		else
		{
			canvas.drawCircle(0, 0, radius, m_normalPaint);
		}
		canvas.restore();
	}
}
