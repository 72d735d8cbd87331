package com.dalrador.android.fcphysics2d;

import android.content.Context;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.touchscreen.FCMotionEvent;
import com.dalrador.android.fcgeneral.touchscreen.FCPinchTool;

/**
 * Handles pinch events, zooming the game viewport around the pinch center by the zoom factor.
 * 
 */
public class FCZoomTool2D extends FCPinchTool {

	// Defaults.
	/** Default minimum allowed distance between fingers for zooming, in dp. */
	protected static final int DEFAULT_MINIMUM_DISTANCE = 6;

	/** Default factor that pinch factor is multiplied by to get zoom factor on viewport. */
	protected static final float DEFAULT_ZOOM_FACTOR = 0.5f;

	// Class members.
	protected FCPhysicsActivity2D m_gameActivity;
	protected float m_zoomFactor;
	protected float m_minimumPinchDistance;
	protected float m_pinchCenterX;
	protected float m_pinchCenterY;
	protected float m_lastDistance;

	/**
	 * @param context
	 *            Context used to convert dp to pixels.
	 * @return The default minimum allowed distance between fingers for zooming, in pixels. Set to 6 dp.
	 */
	protected static int getDefaultMinimumDistance(Context context) {
		return FCUtility.dpToPixels(context, DEFAULT_MINIMUM_DISTANCE);
	}

	/**
	 * @param gameActivity
	 *            Game activity that this gesture detector is associated with.
	 */
	public FCZoomTool2D(FCPhysicsActivity2D gameActivity) {
		super(gameActivity);
		m_gameActivity = gameActivity;
		m_zoomFactor = DEFAULT_ZOOM_FACTOR;
		// Passes the activity as the Context so the 6 dp default is converted to pixels for the
		// current screen.
		setMinimumDistance(getDefaultMinimumDistance(gameActivity));
	}

	/**
	 * @param distance
	 *            The minimum allowed distance between fingers (in pixels) for zooming.
	 */
	public void setMinimumDistance(float distance) {
		m_minimumPinchDistance = distance;
	}

	/**
	 * @param factor
	 *            The factor that pinch factor is multiplied by to get zoom factor on viewport.
	 */
	public void setZoomFactor(float factor) {
		m_zoomFactor = factor;
	}

	/**
	 * Initialize the pinch with its center in world units and its starting distance.
	 * 
	 * @param motionEvent
	 *            Current motion event.
	 */
	@Override
	protected void onPinchStart(FCMotionEvent initialDown, FCMotionEvent motionEvent, float centerX, float centerY,
			float initialDistance) {
		FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
		// The center is stored in world units so it stays fixed while the zoom moves the viewport
		// during the pinch.
		m_pinchCenterX = viewport.getWorldXFromDisplayX(centerX);
		m_pinchCenterY = viewport.getWorldYFromDisplayY(centerY);
		m_lastDistance = initialDistance;
	}

	/**
	 * Reset the reference distance when a pointer comes back down.
	 * 
	 * @param motionEvent
	 *            The current motion event in the gesture.
	 */
	@Override
	protected void onPinchPointerBackDown(FCMotionEvent initialDown, FCMotionEvent motionEvent, float initialDistance) {
		// Resetting the distance stops the gap in finger spacing while a pointer was lifted from
		// being applied as one large zoom jump.
		m_lastDistance = initialDistance;
	}

	/**
	 * Zoom by the change in finger distance, unless the fingers are closer than the minimum distance.
	 * 
	 * @param motionEvent
	 *            The current motion event in the gesture.
	 */
	@Override
	protected void onPinchContinued(FCMotionEvent initialDown, FCMotionEvent motionEvent, float previousDistance,
			float distance) {
		// Written as a negated comparison so that a NaN distance still goes on to zoom.
		if (!(distance < m_minimumPinchDistance)) {
			FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
			// The change is relative to the previous step and added to the scale, e.g. going from
			// 100 to 120 pixels with factor 0.5 adds 0.1 to the current scale.
			viewport.zoomWorldUnits(m_pinchCenterX, m_pinchCenterY, ((distance / m_lastDistance) - 1) * m_zoomFactor);
			// Updated only when a zoom is applied, so steps skipped below the minimum distance
			// build up into the next allowed step.
			m_lastDistance = distance;
		}
	}
}
