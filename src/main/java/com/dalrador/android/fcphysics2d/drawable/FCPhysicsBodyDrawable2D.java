package com.dalrador.android.fcphysics2d.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An extension to drawables which contains methods required to handle all FCDrawable interactions with drawables that
 * are based on a physics object.
 * 
 *
 */
public class FCPhysicsBodyDrawable2D extends FCPhysicsDrawable2D implements FCDrawable2D {
	// Class members.
	public Drawable m_drawable;
	// Entity rotation info
	public float m_centerX;
	public float m_centerY;
	public float m_rotationAngle; // Degrees.

	/**
	 * Create a basic drawable entity with all required members set.
	 * 
	 * @param id
	 *            The unique ID of this drawable.
	 * @param drawable
	 *            The drawable or animation frame that will be drawn at this entity's location.
	 */
	public FCPhysicsBodyDrawable2D(int id, Drawable drawable) {
		super(id);
		m_drawable = drawable;
		m_centerX = 0;
		m_centerY = 0;
		m_rotationAngle = 0;
	}

	/**
	 * Set the bounds for the underlying drawable.
	 * 
	 * @param left
	 *            Position of the left side.
	 * @param top
	 *            Position of the top.
	 * @param right
	 *            Position of the right side.
	 * @param bottom
	 *            Position of the bottom.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		m_drawable.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	/**
	 * Set the bounds for the underlying drawable from a bounding box.
	 * 
	 * @param bounds
	 *            The box to bound this drawable to.
	 */
	public void setBounds(Rect bounds) {
		m_drawable.setBounds(bounds);
	}

	/**
	 * @param centerX
	 *            The world X coordinate for the center of rotation.
	 * @param centerY
	 *            The world Y coordinate for the center of rotation.
	 * @param rotationAngle
	 *            The angle of rotation in degrees.
	 */
	public void setRotation(float centerX, float centerY, float rotationAngle) {
		m_centerX = centerX;
		m_centerY = centerY;
		m_rotationAngle = rotationAngle;
	}

	/**
	 * Draw the entity assuming the viewport handles all the scaling and movement. The drawable is drawn at its bounds,
	 * rotated around the rotation center when an angle is set.
	 * 
	 * @param canvas
	 *            The canvas to draw this entity as a graphics layer onto.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (!m_isDestroyed) {
			// Rotation is exactly zero only when no angle was set, so the save and restore work is
			// skipped.
			boolean hasRotation = (0.0f != m_rotationAngle);
			// True if saving canvas graphics state.
			if (hasRotation) {
				canvas.save();
				// The rotation center is in the same coordinates as the bounds, because the
				// viewport matrix has already been applied to the canvas.
				canvas.rotate(-m_rotationAngle, m_centerX, m_centerY);
			}
			// Need negative because (x=cos, y=sin) are vertical-positive on first square, but drawables interpret
			// positive-Y as down.
			m_drawable.draw(canvas);
			if (hasRotation) {
				// Balances the save above; both are guarded by the same flag so the canvas stack
				// stays even.
				canvas.restore();
			}
		}
	}
}
