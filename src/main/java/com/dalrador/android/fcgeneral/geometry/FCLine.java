package com.dalrador.android.fcgeneral.geometry;

import com.dalrador.android.fcgeneral.FCUtility;

/**
 * Represents a defined line consisting of two points relative to some defined reference canvas.  This is
 * a mathematical definition; extending methods to drawing or other apis must be done with offsets.
 *
 */
public class FCLine extends FCShape {
    /**
     * The start point's x coordinate.
     */
    public float m_startX;

    /**
     * The start point's y coordinate.
     */
    public float m_startY;

    /**
     * The end point's x coordinate.
     */
    public float m_endX;

    /**
     * The end point's y coordinate.
     */
    public float m_endY;

    /**
     * The length of the line, in the same unit of measurement as passed into this class' constructor
     * and methods.
     */
    private float m_length;

    /**
     * Whether the line's length field has been initialized yet.
     */
    private boolean m_lengthInitialized;

    /**
     * Constructs an {@link FCLine} using the given start and end points, optionally ordering them.
     * If dimensional ordering is not required, use {@link FCLine#FCLine(float, float, float, float)}.
     * @param startX the x coordinate of the line's start point
     * @param startY the y coordinate of the line's start point
     * @param endX the x coordinate of the line's end point
     * @param endY the y coordinate of the line's end point
     * @param orderedDimensions
     *      If true the two points are swapped when needed so that endX is greater than startX, or,
     *      when both x coordinates are equal, so that endY is greater than or equal to startY.
     */
    public FCLine(float startX, float startY, float endX, float endY, boolean orderedDimensions) {
        super(SHAPE_TYPE_LINE);
        // Ordering makes two lines with the same endpoints given in either direction end up with
        // identical fields, e.g. (5,1)-(2,4) becomes (2,4)-(5,1).
        if (orderedDimensions) {
            if (startX != endX) {
                // Both coordinates swap together so each pair stays a real point; swapping only x
                // would describe a different line.
                if (endX < startX) {
                    float swap = startX;
                    startX = endX;
                    endX = swap;

                    swap = startY;
                    startY = endY;
                    endY = swap;
                }
            } else if (endY < startY) {
                float swap = startX;
                startX = endX;
                endX = swap;

                swap = startY;
                startY = endY;
                endY = swap;
            }
        }

        m_startX = startX;
        m_startY = startY;
        m_endX = endX;
        m_endY = endY;
        // Length is computed lazily on the first getLength() call, so a line that is never
        // measured costs no square root.
        m_lengthInitialized = false;
    }

    /**
     * Constructs an {@link FCLine} using the given start and end points with no guaranteed order.
     * @param startX the x coordinate of the line's start point
     * @param startY the y coordinate of the line's start point
     * @param endX the x coordinate of the line's end point
     * @param endY the y coordinate of the line's end point
     */
    public FCLine(float startX, float startY, float endX, float endY) {
        this(startX, startY, endX, endY, false);
    }

    /**
     * Gets the length of the line, in the same unit of measurement as passed into the this class'
     * constructors and methods.
     * @return
     *      the length of the line, in the same unit of measurement as passed into the this class'
     * constructors and methods.
     */
    public float getLength() {
        // The cached length is not refreshed when the public coordinate fields are written
        // directly; callers doing so must call updateLength() first.
        if (!m_lengthInitialized) {
            m_length = FCUtility.getLineDistance(m_startX, m_startY, m_endX, m_endY);
            m_lengthInitialized = true;
        }

        return m_length;
    }

    /**
     * Marks the line's length field as outdated so that it is recalculated from the line's current
     * dimensions on the next call to {@link #getLength()}.
     */
    public void updateLength() {
        m_lengthInitialized = false;
    }

    /**
     * Gets the x coordinate of the midpoint of the line.
     * @return the x coordinate of the midpoint of the line
     */
    public float getCenterX() {
        // For start 2 and end 10 this gives 2 + 4 = 6, the midpoint.
        return m_startX + (m_endX - m_startX) / 2f;
    }

    /**
     * Gets the y coordinate of the midpoint of the line.
     * @return the y coordinate of the midpoint of the line
     */
    public float getCenterY() {
        return m_startY + (m_endY - m_startY) / 2f;
    }

    /**
     * Gets the angle of the line's slope from the start to end points, in degrees.
     * @return the angle of the line's slope from the start to end points
     */
    public float getAngle() {
        return FCUtility.getLineAngleDegrees(m_startX, m_startY, m_endX, m_endY);
    }

    /**
     * Clips the line's ends inward to make it shorter.  The given values should exclusively represent
     * the amount of line to be clipped from the start end and the amount of line to be clipped from
     * the end end.  If the line needs to be clipped inward to half its starting length, call
     * clipLength(quarterLineLength, quarterLineLength).  If negative values are passed in, the
     * equivalent amount of line will be tacked onto the end, so calling clipLength(-halfLineLength,
     * -halfLineLength) is the same as doubling its length.
     * @param startClipLength the length to clip off of the startX and startY end
     * @param endClipLength the length to clip off of the endX and endY end
     */
    public void clipLength(float startClipLength, float endClipLength) {
        // A zero-length line makes both per-unit values a division by zero, which yields NaN or
        // infinity and spreads into the coordinates.
        float length = getLength();
        // Unit direction components, e.g. a 3-4-5 line from (0,0) to (3,4) gives 0.6 and 0.8 per
        // unit of length.
        float xPerUnitLength = (m_endX - m_startX) / length;
        float yPerUnitLength = (m_endY - m_startY) / length;

        if (0 != startClipLength) {
            // Moving the start forward along the direction shortens from that end; clipping 5 from
            // (0,0)-(3,4) at the start lands on (3,4).
            m_startX += startClipLength * xPerUnitLength;
            m_startY += startClipLength * yPerUnitLength;
        }
        if (0 != endClipLength) {
            // The end moves backward along the same direction, so negative values extend rather
            // than shorten.
            m_endX -= endClipLength * xPerUnitLength;
            m_endY -= endClipLength * yPerUnitLength;
        }

        // The coordinates changed, so the cached length must be recomputed on the next
        // getLength().
        updateLength();
    }

    /**
     * Extends the line's ends outward to make it longer.  Essentially an alias for
     * clipLength(-startExtensionLength, -endExtensionLength).
     * @param startExtensionLength the length to extend off the startX and startY end
     * @param endExtensionLength the length to extend off the endX and endY end
     */
    public void extendLength(float startExtensionLength, float endExtensionLength) {
        clipLength(-startExtensionLength, -endExtensionLength);
    }
}
