/*
 * Draws a circle outline, stroked 5 px wide with a radius of 26, at a world position; setPosition
 * takes the circle's center, and draw paints it through its ShapeDrawable.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dalrador.android.fcphysics2d.drawable.FCNonPhysicsDrawable2D;

public class GumdropBridgeTutorialCircularMarker extends FCNonPhysicsDrawable2D {
    protected ShapeDrawable m_shapeDrawable;
    protected Rect m_shapeRect;
    protected float m_radius;

    public GumdropBridgeTutorialCircularMarker(int color){
        // Must be set before createShapeDrawable runs, because the diameter is computed from it.
        // With the default of 0 the bounds would be empty.
        m_radius = 26.0f;
        m_shapeDrawable = createShapeDrawable(color);
    }

    public void setPosition(float worldCenterX, float worldCenterY){
        // Turns the center into a top-left corner: a center of (100, 200) gives bounds from (74,
        // 174) to (126, 226).
        m_shapeRect.offsetTo(Math.round(worldCenterX - m_radius), Math.round(worldCenterY - m_radius));
        m_shapeDrawable.setBounds(m_shapeRect);
    }

    protected ShapeDrawable createShapeDrawable(int color){
        ShapeDrawable result = new ShapeDrawable(new OvalShape());

        Paint p = result.getPaint();
        p.setColor(color);
        p.setAlpha(255);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5.0f);

        final int diameter = Math.round(m_radius * 2.0f);

        // This method also creates m_shapeRect, which setPosition later moves. The circle sits at
        // (0, 0) until setPosition is called.
        m_shapeRect = new Rect(0,0,0,0);
        m_shapeRect.set(0, 0, diameter, diameter);
        result.setBounds(m_shapeRect);

        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        m_shapeDrawable.draw(canvas);
    }
}
