/*
 * Paints a toothpick in local coordinates: a filled bar along the positive x axis from the origin,
 * inside a canvas save/restore that translates and rotates. The bar's color is blended from the
 * base color toward a red stress color by the stress value. Optional layers add a blurred
 * highlight, a black outline and a pointed tip. The Paint, Path and RectF are reused across calls,
 * so every draw sets the color again. drawByCoords works out the angle, and optionally the length,
 * from two points.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalrador.android.fcgeneral.FCUtility;

import java.util.ArrayList;

/**
 * Draws toothpicks oriented along a 2d line based on an angle and offset.
 * Instances are shared per width and color pair.
 */
public class ToothpickGraphic
{
	/**
	 * Largest tip length in drawing units. Shorter toothpicks get a shorter tip.
	 */
	protected static final float TIP_LENGTH = 20.0f;
	
	protected static final boolean USE_GRADIENT = false;
	
	public static final int LIGHT_BROWN = Color.parseColor("#E6C275");
	public static final int DARK_BROWN = Color.parseColor("#B57F53");
	public static final int STRESS_COLOR = Color.parseColor("#FC3F3F");
	/**
	 * Channels are split once so each draw does not repeat it.
	 */
	public static final int STRESS_COLOR_R = Color.red(STRESS_COLOR);
	public static final int STRESS_COLOR_G = Color.green(STRESS_COLOR);
	public static final int STRESS_COLOR_B = Color.blue(STRESS_COLOR);
	
	/**
	 * Searched linearly by getGraphic, and entries are only ever added.
	 */
	protected static ArrayList<ToothpickGraphic> m_graphics
		= new ArrayList<ToothpickGraphic>();
	
	protected float m_halfWidth;
	protected float m_filledWidth;
	protected float m_highlightWidth;
	protected float m_highlightExt;
	
	protected RectF m_rect;
	protected Path m_path;
	protected Paint m_paint;
	protected Paint m_outlinePaint;
	protected Paint m_highlightPaint;
	protected int m_colorOne;
	protected int m_colorTwo;
	
	protected ToothpickGraphic(float toothpickWidth
	, int colorOne, int colorTwo)
	{
		m_halfWidth = toothpickWidth / 2.0f;
		// Example: width 10 gives a half width of 5, a fill of 4.25, a highlight of 15 and an
		// extension of 12.
		m_filledWidth = m_halfWidth * 0.85f;
		m_highlightWidth = m_halfWidth * 3.0f;
		m_highlightExt = m_highlightWidth * 0.8f;
		
		m_rect = new RectF(0, 0, 0, 0);
		m_path = new Path();
		m_paint = createToothpickPaint(m_halfWidth, colorOne, colorTwo);
		m_outlinePaint = createNonGradientPaint(Color.BLACK);
		m_highlightPaint = createHighlightPaint();
		m_colorOne = colorOne;
		m_colorTwo = colorTwo;
	}
	
	public static ToothpickGraphic getGraphic(float toothpickWidth
	, int colorOne, int colorTwo)
	{
		ToothpickGraphic graphic = null;
		
		float halfWidth = toothpickWidth / 2.0f;
		
		int count = m_graphics.size();
		
		for (int n = 0; n < count; ++n)
		{
			graphic = m_graphics.get(n);
			
			// Exact float equality on the half width, so widths must match exactly to reuse an
			// entry.
			if (graphic.m_halfWidth == halfWidth && graphic.m_colorOne == colorOne
			&& graphic.m_colorTwo == colorTwo)
			{
				return graphic;
			}
		}
		
		graphic = new ToothpickGraphic(toothpickWidth, colorOne, colorTwo);
		
		m_graphics.add(graphic);
		
		return graphic;
	}
	
	protected static Paint createToothpickPaint(float halfWidth
	, int colorOne, int colorTwo)
	{
		// The result is a solid fill in colorOne.
		return createNonGradientPaint(colorOne);
	}
	
	protected static Paint createNonGradientPaint(int paintColor)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(paintColor);
		return paint;
	}
	
	protected static Paint createHighlightPaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#F5D418"));
		paint.setAlpha(210);
		// A 3-unit blur softens the highlight's edges.
		paint.setMaskFilter(new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL));
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}
	
	public void drawByAngle(Canvas canvas, float worldX, float worldY
	, float angle, float length, float stress
	, boolean drawOutline, boolean drawTip
	, boolean drawHighlighting)
	{
		//Use stress to determine the solid color
		if (stress == 0.0f)
		{
			//Reset to the base color
			m_paint.setColor(m_colorOne);
		}
		else
		{
			//Blend the base color toward the stress color
			int stressR = Color.red(m_colorOne)
				+ (int) ((STRESS_COLOR_R - Color.red(m_colorOne)) * stress);
			int stressG = Color.green(m_colorOne)
				+ (int) ((STRESS_COLOR_G - Color.green(m_colorOne)) * stress);
			int stressB = Color.blue(m_colorOne)
				+ (int) ((STRESS_COLOR_B - Color.blue(m_colorOne)) * stress);
			
			m_paint.setColor(Color.rgb(stressR, stressG, stressB));
		}
		
		//Setup drawing vars
		float drawLength = length;
		
		if (drawTip)
		{
			// Example: length 50 gives a body of 30 and a tip of 20. Length 12 gives a body of 0
			// and a tip of 12.
			drawLength = Math.max(0, length - TIP_LENGTH);
			float tipLength = Math.min(length - drawLength, TIP_LENGTH);
			float pathStartX;
			
			//Keep tip from overlapping the length
			if (drawLength >= 1.0f)
			{
				// Starting one unit inside the body makes the tip join it without a visible gap.
				pathStartX = drawLength - 1.0f;
			}
			else
			{
				pathStartX = 0.0f;
			}
			
			m_path.reset();
			m_path.moveTo(pathStartX, -m_halfWidth);
			m_path.lineTo(pathStartX + tipLength, 0.0f);
			m_path.lineTo(pathStartX, m_halfWidth);
			m_path.close();
		}
		
		//Rotate around origin
		canvas.save();
		canvas.translate(worldX, worldY);
		canvas.rotate(angle, 0.0f, 0.0f);
		
		//Draw the highlight rectangle
		if (drawHighlighting)
		{
			// The highlight extends m_highlightExt past each end of the body and is three
			// half-widths tall on each side.
			m_rect.set(-m_highlightExt, -m_highlightWidth
			, m_highlightExt + drawLength, m_highlightWidth);
			canvas.drawRect(m_rect, m_highlightPaint);
		}
		
		//Draw the rect and path
		m_rect.set(0, -m_halfWidth, drawLength, m_halfWidth);
		
		if (drawOutline)
		{
			// The outline is drawn at full width, then the rectangle shrinks to m_filledWidth so a
			// black border shows on each side.
			canvas.drawRect(m_rect, m_outlinePaint);
			m_rect.set(0, -m_filledWidth, drawLength, m_filledWidth);
		}
		
		canvas.drawRect(m_rect, m_paint);
		
		if (drawTip)
		{
			canvas.drawPath(m_path, m_paint);
		}
		
		canvas.restore();
	}
	
	public void drawByCoords(Canvas canvas
	, float worldStartX, float worldStartY, float worldEndX, float worldEndY
	, float length, float stress
	, boolean drawOutline, boolean drawTip
	, boolean drawHighlighting)
	{
		// The angle is in degrees, which canvas.rotate expects.
		float angle = FCUtility.getLineAngleDegrees(worldStartX, worldStartY
			, worldEndX, worldEndY);
		drawByAngle(canvas, worldStartX, worldStartY, angle, length, stress
			, drawOutline, drawTip, drawHighlighting);
	}
	
	public void drawByCoords(Canvas canvas
	, float worldStartX, float worldStartY, float worldEndX, float worldEndY
	, float stress
	, boolean drawOutline, boolean drawTip
	, boolean drawHighlighting)
	{
		// The length is the straight-line distance between the two points, so the bar ends at the
		// end point.
		float length = FCUtility.getLineDistance(worldStartX, worldStartY
			, worldEndX, worldEndY);
		
		drawByCoords(canvas, worldStartX, worldStartY, worldEndX, worldEndY
			, length, stress, drawOutline, drawTip, drawHighlighting);
	}
}
