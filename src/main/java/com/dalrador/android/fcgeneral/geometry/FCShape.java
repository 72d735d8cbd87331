package com.dalrador.android.fcgeneral.geometry;

/**
 * Represents any generic shape.
 *
 */
public class FCShape {
    /**
     * Shape type value representing a line.
     */
    public static final int SHAPE_TYPE_LINE = 1;

    /**
     * Shape type value representing a circle.
     */
    public static final int SHAPE_TYPE_CIRCLE = 2;

    /**
     * A value from among the defined SHAPE_TYPE_* constants indicating what kind of shape this
     * object really is.
     */
    public int m_shapeType;

    /**
     * shapeType is expected to be one of the SHAPE_TYPE_* constants; no check is made here.
     */
    public FCShape(int shapeType) {
        m_shapeType = shapeType;    
    }
}
