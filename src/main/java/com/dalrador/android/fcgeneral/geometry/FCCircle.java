package com.dalrador.android.fcgeneral.geometry;

/**
 * Represents a defined circle consisting of a center point and radius.
 *
 */
public class FCCircle extends FCShape {
    /**
     * The center x coordinate.
     */
    public float m_centerX;

    /**
     * The center y coordinate.
     */
    public float m_centerY;

    /**
     * The radius.
     */
    public float m_radius;

    /**
     * Constructs an {@link FCCircle} using the given center point and radius.
     * @param centerX the x coordinate of the circle's center
     * @param centerY the y coordinate of the circle's center
     * @param radius the circle's radius
     */
    public FCCircle(float centerX, float centerY, float radius) {
        // The shape type is fixed at construction so code holding an FCShape can tell which
        // subclass it is without instanceof.
        super(SHAPE_TYPE_CIRCLE);
        m_centerX = centerX;
        m_centerY = centerY;
        m_radius = radius;
    }
}
