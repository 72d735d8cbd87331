package com.dalrador.android.fcphysics2d;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalrador.android.fcgeneral.FCUtility;

import java.util.Map;

/**
 * A class used to specify the current view of the Box2D world. Can represent either the full world or a sub-area
 * of the world. Contains methods for manipulating the view, and methods which take parameters specified in either
 * display or world units. Also controls conversion between display and world units.
 *
 */
public class FCPhysicsViewport2D {
	/** The smallest zoom value. */
	public static final float MIN_ZOOM = 0.0001f;
	/** The largest zoom value. */
	public static final float MAX_ZOOM = 1000.0f;

	// Position and size of the viewport into the world. Specified in world units, these are relative to the world
	// origin.
	protected int m_viewportX; // Leftmost visible position.
	protected int m_viewportY; // Uppermost visible position.
	protected int m_viewportWidth; // Width of viewport.
	protected int m_viewportHeight; // Height of viewport.
	// Physical size of the area where the viewport will be displayed, specified in display units.
	protected int m_displayWidth;
	protected int m_displayHeight;
	// World size and scale.
	protected int m_worldWidth;
	protected int m_worldHeight;
	protected float m_currentScale;
	protected float m_density;
	protected Rect m_displayRect;
	// Saved viewport state, restored by restorePosition().
	protected float m_savedScale;
	protected int m_savedViewportX;
	protected int m_savedViewportY;
	protected int m_savedViewportWidth;
	protected int m_savedViewportHeight;
	// Named camera positions taken from the bound world.
	protected Map<String, RectF> m_namedPositions;
	// Matrix used for rendering at the specified scale and position over the viewport.
	protected Matrix m_cachedMatrix;

	/**
	 * Create a viewport with specific display area size (typically the view that the rendering will apply to) and pixel
	 * density of the display. Viewport can be bound to a world specified by a game activity.
	 * 
	 * @param displayWidth
	 *            The physical width of the area the viewport will be displayed on.
	 * @param displayHeight
	 *            The physical height of the area the viewport will be displayed on.
	 * @param density
	 *            The pixel density of the display that will be used in drawing the view; it is used as the initial
	 *            scale. (Device density can be obtained through Resources.getDisplayMetrics().density).
	 */
	public FCPhysicsViewport2D(int displayWidth, int displayHeight, float density) {
		// Display size and density are fixed here; nothing below changes them, so every scale and
		// viewport-size calculation reuses these values.
		m_displayWidth = displayWidth;
		m_displayHeight = displayHeight;
		m_density = density;
		m_displayRect = new Rect(0, 0, m_displayWidth, m_displayHeight);
		m_currentScale = density;
		// Viewport size in world units is display size divided by scale, e.g. a 480 pixel wide
		// display at density 1.5 shows 320 world units.
		m_viewportWidth = Math.round((float) displayWidth / m_currentScale);
		m_viewportHeight = Math.round((float) displayHeight / m_currentScale);
		// Stays null until bindToWorld, so named-position lookups return nothing before binding.
		m_namedPositions = null;
		m_cachedMatrix = new Matrix();
		updateCachedMatrix();
	}

	/**
	 * Bind to a specific world, using data from the game activity itself to set the current viewport position and
	 * size.
	 * 
	 * @param gameActivity
	 *            The game activity whose world we're attaching the viewport to.
	 * @param gameWorld
	 *            The world we're attaching.
	 */
	public void bindToWorld(FCPhysicsActivity2D gameActivity, FCPhysicsWorld2D gameWorld) {
		// World size must be set before the position calls below, because setPositionWorldUnits
		// clamps against it.
		m_worldWidth = gameWorld.m_worldWidth;
		m_worldHeight = gameWorld.m_worldHeight;
		// Default position is the bottom-left of the world.
		m_viewportX = 0;
		// Y grows downward, so placing the top edge one viewport height above the world height
		// shows the bottom of the world.
		m_viewportY = m_worldHeight - m_viewportHeight;
		m_namedPositions = gameWorld.m_cameraPositions;
		// Set initial position from named positions.
		setPosition(gameActivity.supplyStartingViewportPosition());
		updateCachedMatrix();
	}

	/**
	 * Remove binding to world by clearing the world size.
	 */
	public void unbindFromWorld() {
		// With a zero world size, later clamping in setPositionWorldUnits pushes the viewport to
		// negative coordinates whenever it has any width or height.
		m_worldWidth = 0;
		m_worldHeight = 0;
	}

	/**
	 * Return the current scale that the viewport is applying to the world's visible area (if the viewport is the full
	 * size of the world view area and scale is 1, one display unit will be one world unit).
	 * 
	 * @return The current scale factor.
	 */
	public float getCurrentScale() {
		return m_currentScale;
	}

	/**
	 * @return The width of the viewport in world units.
	 */
	public int getWorldWidth() {
		return m_viewportWidth;
	}

	/**
	 * @return The height of the viewport in world units.
	 */
	public int getWorldHeight() {
		return m_viewportHeight;
	}

	/**
	 * Client needs to know world position.
	 * 
	 * @return The leftmost position of the viewport.
	 */
	public int getWorldPositionX() {
		return m_viewportX;
	}

	/**
	 * Client needs to know world position.
	 * 
	 * @return The uppermost position of the viewport.
	 */
	public int getWorldPositionY() {
		return m_viewportY;
	}

	/**
	 * Save current viewport for restoration after destructive zoom or something. Only one level of save/restore is
	 * allowed.
	 */
	public void savePosition() {
		// Overwrites any earlier save; restorePosition returns only to the latest one.
		m_savedScale = m_currentScale;
		m_savedViewportHeight = m_viewportHeight;
		m_savedViewportWidth = m_viewportWidth;
		m_savedViewportX = m_viewportX;
		m_savedViewportY = m_viewportY;
	}

	/**
	 * Restore viewport after destructive zoom or something.
	 */
	public void restorePosition() {
		// Restoring before any save sets scale to 0, which makes every later display-to-world
		// division produce infinities.
		m_currentScale = m_savedScale;
		m_viewportHeight = m_savedViewportHeight;
		m_viewportWidth = m_savedViewportWidth;
		m_viewportX = m_savedViewportX;
		m_viewportY = m_savedViewportY;
		updateCachedMatrix();
	}

	/**
	 * Return a world X position that corresponds to the specified X position in display units.
	 * 
	 * @param displayX
	 *            The display X coordinate to convert.
	 * @return The equivalent world X coordinate.
	 */
	public float getWorldXFromDisplayX(float displayX) {
		// Inverse of getDisplayXFromWorldX; e.g. viewport X 100 at scale 2 maps display X 50 to
		// world X 125.
		return ((float) m_viewportX + (displayX / m_currentScale));
	}

	/**
	 * Return a world Y position that corresponds to the specified Y position in display units.
	 * 
	 * @param displayY
	 *            The display Y coordinate to convert.
	 * @return The equivalent world Y coordinate.
	 */
	public float getWorldYFromDisplayY(float displayY) {
		return ((float) m_viewportY + (displayY / m_currentScale));
	}

	/**
	 * Return the display coordinate that corresponds to the specific world X coordinate.
	 * 
	 * @param worldX
	 *            The world X coordinate to convert
	 * @return The X position on the current display.
	 */
	public float getDisplayXFromWorldX(float worldX) {
		// Uses the integer viewport origin, so it matches the translation used in the cached
		// matrix.
		return (worldX - (float) m_viewportX) * m_currentScale;
	}

	/**
	 * Return the display coordinate that corresponds to the specific world Y coordinate.
	 * 
	 * @param worldY
	 *            The world Y coordinate to convert.
	 * @return The Y position on the current display.
	 */
	public float getDisplayYFromWorldY(float worldY) {
		return (worldY - (float) m_viewportY) * m_currentScale;
	}

	/**
	 * @param worldDistance
	 *            Distance in world units.
	 * @return Equivalent in display units.
	 */
	public float getDisplayUnitsFromWorldUnits(float worldDistance) {
		return (worldDistance * m_currentScale);
	}

	/**
	 * @param displayDistance
	 *            Distance in display units.
	 * @return Equivalent in world units.
	 */
	public float getWorldUnitsFromDisplayUnits(float displayDistance) {
		return (displayDistance / m_currentScale);
	}

	// ---------------------------------------------------------------------------------------------
	// Actions for moving around the viewport.
	// ---------------------------------------------------------------------------------------------
	// After movement the viewport is clamped to the world boundaries.
	/**
	 * Pan by delta X and Y in display units. A positive delta X moves right and a positive delta Y moves up.
	 * 
	 * @param deltaX
	 *            The amount to pan in the X direction.
	 * @param deltaY
	 *            The amount to pan in the Y direction.
	 */
	public void panDisplayUnits(float deltaX, float deltaY) {
		// Rounding to whole world units drops small drags; at scale 4 any drag shorter than 2
		// pixels moves nothing.
		panWorldUnits(Math.round(deltaX / m_currentScale), Math.round(deltaY / m_currentScale));
	}

	/**
	 * Pan by delta X and Y in world units. A positive delta X moves right and a positive delta Y moves up.
	 * 
	 * @param deltaX
	 *            The amount to pan in the X direction.
	 * @param deltaY
	 *            The amount to pan in the Y direction.
	 */
	public void panWorldUnits(float deltaX, float deltaY) {
		// Y is subtracted because world Y grows downward while a positive pan delta means up.
		setPositionWorldUnits(m_viewportX + deltaX, m_viewportY - deltaY);
	}

	/**
	 * Set viewport position to specific X and Y in display units. The specified point becomes the top-left corner of
	 * the view.
	 * 
	 * @param desiredLeftX
	 *            New position for X.
	 * @param desiredTopY
	 *            New position for Y.
	 */
	public void setPositionDisplayUnits(float desiredLeftX, float desiredTopY) {
		setPositionWorldUnits(getWorldXFromDisplayX(desiredLeftX), getWorldYFromDisplayY(desiredTopY));
	}

	/**
	 * Set viewport position to specific X and Y in world units. The specified point becomes the top-left corner of the
	 * view.
	 * 
	 * @param desiredLeftX
	 *            New position for X.
	 * @param desiredTopY
	 *            New position for Y.
	 */
	public void setPositionWorldUnits(float desiredLeftX, float desiredTopY) {
		// X is clamped left first; when the viewport is wider than the world, the right-edge
		// branch gives a negative X.
		m_viewportX = Math.round(desiredLeftX);
		if (m_viewportX < 0) {
			m_viewportX = 0;
		} else if (m_viewportX + m_viewportWidth > m_worldWidth) {
			m_viewportX = (m_worldWidth - m_viewportWidth);
		}
		m_viewportY = Math.round(desiredTopY);
		// Same clamping as X, so the top edge stays within 0 to world height minus viewport height
		// when the viewport fits.
		if (m_viewportY < 0) {
			m_viewportY = 0;
		} else if (m_viewportY + m_viewportHeight > m_worldHeight) {
			m_viewportY = (m_worldHeight - m_viewportHeight);
		}
		updateCachedMatrix();
	}

	/**
	 * Zoom by a specified amount in display units, keeping the specified X and Y at the same place on the display. A
	 * positive delta zooms in and a negative delta zooms out.
	 * 
	 * @param scalePointX
	 *            The X value to keep stable while zooming.
	 * @param scalePointY
	 *            The Y value to keep stable while zooming.
	 * @param deltaZoom
	 *            The amount to change zoom factor by.
	 */
	public void zoomDisplayUnits(float scalePointX, float scalePointY, float deltaZoom) {
		setScaleDisplayUnits(scalePointX, scalePointY, m_currentScale + deltaZoom);
	}

	/**
	 * Zoom by a specified amount in world units, keeping the specified X and Y at the same place on the display. A
	 * positive delta zooms in and a negative delta zooms out.
	 * 
	 * @param scalePointX
	 *            The X value to keep stable while zooming.
	 * @param scalePointY
	 *            The Y value to keep stable while zooming.
	 * @param deltaZoom
	 *            The amount to change zoom factor by.
	 */
	public void zoomWorldUnits(float scalePointX, float scalePointY, float deltaZoom) {
		setScaleWorldUnits(scalePointX, scalePointY, m_currentScale + deltaZoom);
	}

	/**
	 * Set the scale in display units to a specific value, keeping the specified X and Y at the same place on the
	 * display. The scale is limited so the viewport does not exceed the world size.
	 * 
	 * @param scalePointX
	 *            The X value to keep stable while scaling.
	 * @param scalePointY
	 *            The Y value to keep stable while scaling.
	 * @param newScale
	 *            The amount to set the scale factor to.
	 */
	public void setScaleDisplayUnits(float scalePointX, float scalePointY, float newScale) {
		setScaleWorldUnits(getWorldXFromDisplayX(scalePointX), getWorldYFromDisplayY(scalePointY), newScale);
	}

	/**
	 * Set the scale in world units to a specific value, keeping the specified X and Y at the same place on the
	 * display. If the point is outside the current view, the display center is used instead.
	 * 
	 * @param scalePointX
	 *            The X value to keep stable while scaling.
	 * @param scalePointY
	 *            The Y value to keep stable while scaling.
	 * @param newScale
	 *            The amount to set the scale factor to.
	 */
	public void setScaleWorldUnits(float scalePointX, float scalePointY, float newScale) {
		// Defaults to the display center for each axis where the point lies outside the current
		// view.
		float originalDisplayXOfScalePoint = m_displayWidth / 2.0f;
		float originalDisplayYOfScalePoint = m_displayHeight / 2.0f;
		// Both edges are inclusive, so a point exactly on the right edge still counts as inside.
		if ((scalePointX >= m_viewportX) && (scalePointX <= (m_viewportX + m_viewportWidth))) {
			originalDisplayXOfScalePoint = getDisplayXFromWorldX(scalePointX);
		}
		if ((scalePointY >= m_viewportY) && (scalePointY <= (m_viewportY + m_viewportHeight))) {
			originalDisplayYOfScalePoint = getDisplayYFromWorldY(scalePointY);
		}
		// The scale is kept within the declared zoom limits, so a zoom out by more than the current
		// scale never leaves it at or below zero.
		newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newScale));
		// The new size is computed first so it can be checked against the world size before the
		// scale is committed.
		m_viewportWidth = Math.round(((float) m_displayWidth / newScale));
		m_viewportHeight = Math.round(((float) m_displayHeight / newScale));
		float adjustedScale = newScale;
		// A viewport wider than the world raises the scale until the width just fits, e.g. a 480
		// pixel display over a 240 unit world is limited to scale 2.
		if (m_viewportWidth > m_worldWidth) {
			adjustedScale = (float) m_displayWidth / (float) m_worldWidth;
		}
		if (m_viewportHeight > m_worldHeight) {
			// Takes the larger of the two limits so that both width and height fit inside the
			// world.
			adjustedScale = Math.max(adjustedScale, (float) m_displayHeight / (float) m_worldHeight);
		}
		// The size is recomputed only when the scale was changed; otherwise the values from above
		// stay as they are.
		if (adjustedScale != newScale) {
			// Set viewport to final size.
			m_viewportWidth = Math.round(((float) m_displayWidth / adjustedScale));
			m_viewportHeight = Math.round(((float) m_displayHeight / adjustedScale));
		}
		m_currentScale = adjustedScale;
		// Keeps the scale point at the same display position, e.g. a point at display X 200 with
		// new scale 2 puts the left edge 100 world units to its left.
		float xDistanceForwardFromLeftofView = (originalDisplayXOfScalePoint / m_currentScale);
		float yDistancebelowTopofView = (originalDisplayYOfScalePoint / m_currentScale);
		// The result is clamped again, so near the world edges the scale point may still shift on
		// screen.
		setPositionWorldUnits((scalePointX - xDistanceForwardFromLeftofView), (scalePointY - yDistancebelowTopofView));
	}

	/**
	 * Whether the viewport has a named position with the specified name.
	 * 
	 * @param name
	 *            The name of the viewport position.
	 * @return Whether the position exists.
	 */
	public boolean hasNamedPosition(final String name) {
		if (m_namedPositions != null) {
			if (m_namedPositions.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets viewport position to fit the named position, if it exists.
	 * 
	 * @param name
	 *            The name of the viewport position.
	 */
	public void setPosition(final String name) {
		if (m_namedPositions != null) {
			// A missing name and a name mapped to null are handled the same way: the viewport is
			// left unchanged.
			RectF location = m_namedPositions.get(name);
			if (location != null) {
				setFromRectWorldUnits(location);
			}
		}
	}

	/**
	 * Set position to the bounding box specified and zoom to fill the display as much as possible.
	 * 
	 * @param left
	 *            The left boundary of the rect.
	 * @param top
	 *            The top boundary of the rect.
	 * @param right
	 *            The right boundary of the rect.
	 * @param bottom
	 *            The bottom boundary of the rect.
	 */
	public void setFromRectWorldUnits(float left, float top, float right, float bottom) {
		float boundsWidth = right - left;
		float boundsHeight = bottom - top;
		float boundsCenterX = left + (boundsWidth / 2.0f);
		float boundsCenterY = top + (boundsHeight / 2.0f);
		// The bounds are truncated to whole units and then grown to the display aspect ratio
		// (height over width) before the scale is chosen.
		Point constrainedSize = FCUtility.getConstrainedSize((int) boundsWidth, (int) boundsHeight,
				(float) m_displayHeight / (float) m_displayWidth);
		float adjustedWidth = (float) constrainedSize.x;
		float adjustedHeight = (float) constrainedSize.y;
		float adjustedLeft = Math.round(boundsCenterX - (adjustedWidth / 2.0f));
		float adjustedTop = Math.round(boundsCenterY - (adjustedHeight / 2.0f));
		// Scale comes from the height only, which relies on the constrained size already matching
		// the display aspect ratio.
		float constrainedScale = m_displayHeight / adjustedHeight;
		// Scaling first sets the viewport size; the explicit position set afterwards then
		// overrides the position that the scale call chose.
		setScaleWorldUnits(boundsCenterX, boundsCenterY, constrainedScale);
		setPositionWorldUnits(adjustedLeft, adjustedTop);
	}

	/**
	 * Set camera to the position specified by the rect and zoom appropriately.
	 * 
	 * @param rect
	 *            The desired location to be contained in the viewport.
	 */
	public void setFromRectWorldUnits(RectF rect) {
		setFromRectWorldUnits(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Update the currently cached matrix, usually after changing position or zoom.
	 */
	protected void updateCachedMatrix() {
		// Locked on this viewport so another thread holding the same lock never sees a half-built
		// matrix; applyViewportTransform does not take the lock.
		synchronized (this) {
			m_cachedMatrix.reset();
			// Scale and move to viewport.
			m_cachedMatrix.preScale(m_currentScale, m_currentScale);
			m_cachedMatrix.preTranslate(-m_viewportX, -m_viewportY);
		}
	}

	/**
	 * At draw time, apply the viewport scale and position to the canvas.
	 * 
	 * @param canvas
	 *            The canvas to apply the viewport transformation matrix to.
	 */
	public void applyViewportTransform(Canvas canvas) {
		// Concatenates onto the canvas' existing matrix, so callers are expected to save and
		// restore the canvas around drawing.
		canvas.concat(m_cachedMatrix);
	}
}
