/*
 * Game drawing surface: onDraw fills the canvas with black while the activity reports no world
 * loaded and otherwise leaves drawing to FCPhysicsSurface2D.
 */
package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalrador.android.fcphysics2d.FCPhysicsSurface2D;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;

public class GumdropBridgeGameSurface extends FCPhysicsSurface2D {
	protected static final boolean DRAW_AUTO_PAN_RECT = false;
	
	protected Paint m_debugPaint = null;
	
	public GumdropBridgeGameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds a red stroke paint 2 pixels wide on first call and returns that same instance
	 * afterwards.
	 */
	protected Paint getDebugPaint() {
		if(null == m_debugPaint) {
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			m_debugPaint = p;
		}
		
		return m_debugPaint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The cast requires the owning activity to be a GumdropBridgeGameActivity, or it throws
		// ClassCastException.
		GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity) m_gameActivity;
		
		if(GumdropBridgeGameState.STATE_NO_WORLD_LOADED == gameActivity.m_gameState) {
			canvas.drawColor(Color.BLACK);
		}
		else {
			super.onDraw(canvas);
		}
	}
}
