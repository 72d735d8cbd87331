/*
 * Draws a coin as a filled circle behind a wrapped drawable, inside a physics-body drawable that
 * can rotate. The circle's center comes from the bounds and the radius given at construction, so
 * bounds must be set before the first draw. All instances share one lazily built paint.
 */
package com.dalrador.android.gumdropbridge.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;

/**
 * A custom drawable that draws a filled circle behind the
 * wrapped drawable.
 */
public class CoinDrawable extends FCPhysicsBodyDrawable2D{
	protected float m_circleCenterX, m_circleCenterY;
	protected float m_radius;
	/**
	 * Shared by every CoinDrawable and built on the first getCoinPaint call, so all coins draw
	 * with the same colour.
	 */
	protected static Paint s_coinPaint = null;

	public CoinDrawable(int id, Drawable drawableObject, float radius){
		super(id, drawableObject);

		m_radius = radius;
	}

	//Get a coin drawing paint object.
	protected Paint getCoinPaint(){
		Paint coinPaint;

		if(s_coinPaint != null){
			//Cached.
			coinPaint = s_coinPaint;
		}else{
			//First time, create it.
			coinPaint = new Paint();
			coinPaint.setAntiAlias(true);
			coinPaint.setColor(Color.parseColor("#F0D948"));
			coinPaint.setStyle(Paint.Style.FILL);

			//Cache it.
			s_coinPaint = coinPaint;
		}

		return coinPaint;
	}
	@Override
	public void setBounds(float left, float top, float right, float bottom){
		super.setBounds(left, top, right, bottom);
		// Assumes the bounds form a square whose side is twice m_radius, as Coin sets them, so
		// left+radius is the center.
		m_circleCenterX = left + m_radius;
		m_circleCenterY = top + m_radius;
	}

	@Override
	public void setBounds(Rect rect){
		super.setBounds(rect);
		m_circleCenterX = rect.left + m_radius;
		m_circleCenterY = rect.top + m_radius;
	}

	@Override
	public void draw(Canvas canvas){
		if(!m_isDestroyed){
			//Rotate
			if(0 != m_rotationAngle){
				// The canvas is saved only when the angle is nonzero, which is why the restore
				// below checks the same condition.
				canvas.save();
				canvas.rotate(-m_rotationAngle, m_centerX, m_centerY);
			}
			//Circle
			canvas.drawCircle(m_circleCenterX, m_circleCenterY, m_radius,
					getCoinPaint());
			//Base
			m_drawable.draw(canvas);
			//Undo Rotation
			if(0 != m_rotationAngle)
				canvas.restore();
		}
	}
}
