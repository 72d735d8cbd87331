/*
 * Buckets shapes into a fixed grid of rectangular cells so collision checks only need to compare
 * shapes that share cells. Inserting a line or circle marks every cell its extent touches, and
 * queries walk the same cells for a probe line or circle, gathering the stored shapes without
 * repeats. Lines are handled by adding their endpoint cells and then, for each grid line between
 * them, the two cells on either side of where the segment crosses it. Circles are handled by their
 * bounding square. Lookups use the mapping row = y / cellHeight and column = x / cellWidth, and
 * one scratch PointF is shared by every line walk.
 */
package com.dalrador.android.fcphysics2d;

import android.graphics.PointF;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.geometry.FCCircle;
import com.dalrador.android.fcgeneral.geometry.FCLine;
import com.dalrador.android.fcgeneral.geometry.FCShape;

import java.util.ArrayList;
import java.util.List;

/** FCCollisionGrid2D - Provides a grid-based container for holding and retrieving
 * FCShape objects. Can be used for collision detection or drawing purposes.
 */

public class FCCollisionGrid2D {
    /**
     * Cell buckets indexed [row][column]; a shape appears at most once per list because every
     * insertion goes through addShapeToCell.
     */
    protected ArrayList<FCShape>[][] m_gridCells;
    protected int m_numRows;
    protected int m_numColumns;
    /**
     * World-unit size of one column, worldWidth divided by the column count, so a world 100 wide
     * with 4 columns gives 25.
     */
    protected float m_cellWidth;
    protected float m_cellHeight;

    //temp variables
    protected PointF m_tempPoint;

    /**** Construction ****/

    public FCCollisionGrid2D(float worldWidth, float worldHeight, int numRows, int numColumns) {
        // Java cannot create an array of a generic type directly, so a raw ArrayList array is
        // allocated; each slot stays null until initializeGrid fills it.
        m_gridCells = new ArrayList[numRows][numColumns];
        m_numRows = numRows;
        m_numColumns = numColumns;
        m_cellWidth = worldWidth / numColumns;
        m_cellHeight = worldHeight / numRows;

        // Scratch point handed to FCUtility.getLineIntersection by addLine and
        // getPotentialCollisionsForLine, reused so no PointF is allocated per crossing.
        m_tempPoint = new PointF();

        // Must run after m_numRows and m_numColumns are set, since its loops read them.
        initializeGrid();
    }

    /**
     * Gives every cell its own empty list so later reads and writes never meet a null slot.
     */
    protected void initializeGrid() {
        for(int rowIndex = 0; rowIndex < m_numRows; rowIndex++) {
            for(int colIndex = 0; colIndex < m_numColumns; colIndex++) {
                m_gridCells[rowIndex][colIndex] = new ArrayList<FCShape>();
            }
        }
    }

    /**** Adding Shapes to the Grid ****/

    protected void addShapeToCell(FCShape shape, int rowIndex, int colIndex) {
        ArrayList<FCShape> cellList = m_gridCells[rowIndex][colIndex];
        // The contains test keeps a shape from being listed twice in one cell when several
        // crossings of a line map to the same cell.
        if(!cellList.contains(shape))
            cellList.add(shape);
    }

    /**
     * Only the upper end is clamped, so a point exactly on the far edge, such as x = 100 with
     * 25-wide cells and 4 columns, gives index 4 and is pulled back to column 3.
     */
    protected void addShapeByPoint(FCShape shape, float x, float y) {
        addShapeToCell(shape,
                       Math.min((int)(y / m_cellHeight), m_numRows - 1),
                       Math.min((int)(x / m_cellWidth), m_numColumns - 1));
    }

    /**** Retrieving Shapes from the Grid ****/

    protected void getShapesByCell(ArrayList<FCShape> listToFill, int rowIndex, int colIndex) {
        // Appends rather than replaces, and skips shapes listToFill already holds, so calling this
        // for several cells builds one list without repeats; the contains test is a linear scan of
        // listToFill.
        ArrayList<FCShape> cellList = m_gridCells[rowIndex][colIndex];
        int limit = cellList.size();
        for(int i = 0; i < limit; i++) {
            FCShape currentShape = cellList.get(i);
            if(!listToFill.contains(currentShape))
                listToFill.add(currentShape);
        }
    }

    /**
     * Uses the same far-edge clamping as addShapeByPoint, so a point stored and read through these
     * two methods maps to the same cell.
     */
    protected void getShapesByPoint(ArrayList<FCShape> listToFill, float x, float y) {
        getShapesByCell(listToFill,
                        Math.min((int)(y / m_cellHeight), m_numRows - 1),
                        Math.min((int)(x / m_cellWidth), m_numColumns - 1));
    }

    /**
     * Bounds map to cell indices, and every cell in the inclusive block is visited; with 10-unit
     * cells, left 5 and right 25 cover columns 0 through 2.
     */
    protected void getShapesByRect(ArrayList<FCShape> listToFill, float left, float top, float right, float bottom) {
        int leftIndex = Math.min((int)(left / m_cellWidth), m_numColumns - 1);
        int rightIndex = Math.min((int)(right / m_cellWidth), m_numColumns - 1);
        int topIndex = Math.min((int)(top / m_cellHeight), m_numRows - 1);
        int bottomIndex = Math.min((int)(bottom / m_cellHeight), m_numRows - 1);

        for(int xIndex = leftIndex; xIndex <= rightIndex; xIndex++) {
            for(int yIndex = topIndex; yIndex <= bottomIndex; yIndex++) {
                getShapesByCell(listToFill, yIndex, xIndex);
            }
        }
    }

    /**** Grid Querying ****/

    public float getCellHeight() { return m_cellHeight; }
    public float getCellWidth() { return m_cellWidth; }

    /** getGridShapes - Retrieves a list of all of the shapes currently in the grid.
     */
    public void getGridShapes(List<FCShape> listToFill) {
        // Walks every cell; a shape stored in several cells is added once because of the contains
        // test, and listToFill is not cleared first.
        int rLimit = m_numRows;
        for(int r = 0; r < rLimit; r++) {
            int cLimit = m_numColumns;
            for(int c = 0; c < cLimit; c++) {
                List<FCShape> gridCell = m_gridCells[r][c];
                int iLimit = gridCell.size();
                for(int i = 0; i < iLimit; i++) {
                    FCShape shape = gridCell.get(i);
                    if(!listToFill.contains(shape))
                        listToFill.add(shape);
                }
            }
        }
    }

    /**** Adding and Removing Shapes ****/

    /** addShape - Add a shape to the grid.
     */
    public void addShape(FCShape shape) {
        // Any other shape type throws.
        switch(shape.m_shapeType) {
            // Dispatch relies on m_shapeType matching the concrete class, since each case casts on
            // it.
            case FCShape.SHAPE_TYPE_LINE:
                addLine((FCLine)shape);
                break;
            case FCShape.SHAPE_TYPE_CIRCLE:
                addCircle((FCCircle)shape);
                break;
            default:
                throw new FCException("Call to addShape failed with unrecognized shapeType: " + shape.m_shapeType);
        }
    }

    /**
     * Marks every cell the segment passes through. With 10-unit cells, (5,5) to (25,15) starts in
     * cell (0,0) and ends in (1,2). The row line y = 10 is crossed at (15,10), adding (0,1) and
     * (1,1). The column line x = 10 is crossed at (10,7.5), adding (0,0) and (0,1), and x = 20 at
     * (20,12.5) adds (1,1) and (1,2).
     */
    protected void addLine(FCLine line) {
        float lineStartX = line.m_startX;
        float lineStartY = line.m_startY;
        float lineEndX = line.m_endX;
        float lineEndY = line.m_endY;

        float cellWidth = m_cellWidth;
        float cellHeight = m_cellHeight;
        int maxRowIndex = m_numRows - 1;
        int maxColIndex = m_numColumns - 1;
        // Endpoint indices are clamped at both ends, so a segment reaching outside the world
        // counts as touching the border cells.
        int lineStartRowIndex = Math.max(0, Math.min((int)(lineStartY / m_cellHeight), maxRowIndex));
        int lineStartColIndex = Math.max(0, Math.min((int)(lineStartX / m_cellWidth), maxColIndex));
        int lineEndRowIndex = Math.max(0, Math.min((int)(lineEndY / m_cellHeight), maxRowIndex));
        int lineEndColIndex = Math.max(0, Math.min((int)(lineEndX / m_cellWidth), maxColIndex));

        addShapeToCell(line, lineStartRowIndex, lineStartColIndex);

        // A segment whose endpoints share one cell needs no crossing search.
        if(lineStartRowIndex == lineEndRowIndex
           && lineStartColIndex == lineEndColIndex) {
            return;
        } else {
            addShapeToCell(line, lineEndRowIndex, lineEndColIndex);
        }

        // OK, now we at least know that the line hits at least one
        // intersection between the gridlines. We need to determine which
        // gridlines the line crosses.
        
        int swapTemp;
        // Sorting the indices lets the loops below run from low to high whichever way the segment
        // points.
        if(lineStartRowIndex > lineEndRowIndex) {
            swapTemp = lineStartRowIndex;
            lineStartRowIndex = lineEndRowIndex;
            lineEndRowIndex = swapTemp;
        }
        if(lineStartColIndex > lineEndColIndex) {
            swapTemp = lineStartColIndex;
            lineStartColIndex = lineEndColIndex;
            lineEndColIndex = swapTemp;
        }
        // World-space bounds of the block of cells between the endpoints; the grid-line segments
        // tested below span only this block, so crossings outside it are not reported.
        float gridLeft = lineStartColIndex * cellWidth;
        float gridRight = (lineEndColIndex + 1) * cellWidth;
        float gridTop = lineStartRowIndex * cellHeight;
        float gridBottom = (lineEndRowIndex + 1) * cellHeight;
        PointF lineIntersectionPoint = m_tempPoint;
        // This PointF isn't immune to screwing up, but it's temporary so I
        // won't bother checking for errors

        float gridLineCoord;
        
        // Each interior horizontal grid line between the endpoint rows; rowLine is the row that
        // starts at y = rowLine * cellHeight.
        for(int rowLine = lineStartRowIndex + 1; rowLine <= lineEndRowIndex; rowLine++) {
            gridLineCoord = rowLine * cellHeight;
            if(FCUtility.getLineIntersection( gridLeft, gridLineCoord,
                                              gridRight, gridLineCoord,
                                              line.m_startX, line.m_startY,
                                              line.m_endX, line.m_endY,
                                              lineIntersectionPoint )) {
                // The crossing lies on the edge shared by two rows, so both the row it indexes
                // into and the row before it (index minus one) receive the line.
                int lineIntersectRowIndex = Math.min((int)(lineIntersectionPoint.y / m_cellHeight), m_numRows - 1);
                int lineIntersectColIndex = Math.min((int)(lineIntersectionPoint.x / m_cellWidth), m_numColumns - 1);
                addShapeToCell(line, lineIntersectRowIndex - 1, lineIntersectColIndex);
                addShapeToCell(line, lineIntersectRowIndex, lineIntersectColIndex);
            }
        }
        // Same search for vertical grid lines, adding the cells to the left and right of each
        // crossing.
        for(int colLine = lineStartColIndex + 1; colLine <= lineEndColIndex; colLine++) {
            gridLineCoord = colLine * cellWidth;
            if(FCUtility.getLineIntersection( gridLineCoord, gridTop,
                                              gridLineCoord, gridBottom,
                                              line.m_startX, line.m_startY,
                                              line.m_endX, line.m_endY,
                                              lineIntersectionPoint )) {
                int lineIntersectRowIndex = Math.min((int)(lineIntersectionPoint.y / m_cellHeight), m_numRows - 1);
                int lineIntersectColIndex = Math.min((int)(lineIntersectionPoint.x / m_cellWidth), m_numColumns - 1);
                addShapeToCell(line, lineIntersectRowIndex, lineIntersectColIndex - 1);
                addShapeToCell(line, lineIntersectRowIndex, lineIntersectColIndex);
            }
        }
    }

    /**
     * Covers the circle's axis-aligned bounding square, so corner cells the circle itself misses
     * are included. With 10-unit cells, 4 columns, center (25,5) and radius 8, rows run from
     * (5-8)/10, truncated to 0, through 13/10 = 1, and columns from 17/10 = 1 through 33/10 = 3,
     * giving six cells.
     */
    protected void addCircle(FCCircle circle) {
        float circleRadius = circle.m_radius;
        float circleX = circle.m_centerX;
        float circleY = circle.m_centerY;

        int maxRowIndex = m_numRows - 1;
        int maxColIndex = m_numColumns - 1;
        // The int cast truncates toward zero, so -0.3 becomes 0, and Math.max catches values of -1
        // or less, so bounds past the top or left edge start at index 0.
        int startRowIndex = Math.max(0, Math.min((int)((circleY - circleRadius) / m_cellHeight), maxRowIndex));
        int startColIndex = Math.max(0, Math.min((int)((circleX - circleRadius) / m_cellWidth), maxColIndex));
        int endRowIndex = Math.max(0, Math.min((int)((circleY + circleRadius) / m_cellHeight), maxRowIndex));
        int endColIndex = Math.max(0, Math.min((int)((circleX + circleRadius) / m_cellWidth), maxColIndex));

        for(int rowIndex = startRowIndex; rowIndex <= endRowIndex; rowIndex++) {
            for(int colIndex = startColIndex; colIndex <= endColIndex; colIndex++) {
                addShapeToCell(circle, rowIndex, colIndex);
            }
        }
    }

    /** removeShape - Removes all instances of the specified shape from the
     * grid.
     */
    public void removeShape(FCShape shape) {
        // Scans all cells because the grid keeps no record of where a shape was placed; one remove
        // per cell is enough, since a cell never holds a shape twice.
        int rLimit = m_numRows;
        for(int r = 0; r < rLimit; r++) {
            int cLimit = m_numColumns;
            for(int c = 0; c < cLimit; c++) {
                m_gridCells[r][c].remove(shape);
            }
        }
    }

    /**** Retrieving Collisions ****/

    /** getPotentialCollisionsForLine - Retrieves a list of shapes that pass
     * through any of the grid cells along the specified line, indicating which
     * shapes may collide with the line.
     *
     * @param listToFill - the list to add the results to.  It will be cleared
     * before retrieval.
     */
    public void getPotentialCollisionsForLine(float lineStartX, float lineStartY, float lineEndX, float lineEndY, ArrayList<FCShape> listToFill) {
        // First, we see if the line endpoints are inside any grid cells.
        // Next, we find what row / col grid lines the line crosses (if any).
        // Next, we find what row / col line intersections the line passes through (if any).
        // That's it!

        listToFill.clear();

        // Mirrors addLine but reads cells instead of writing them, so a probe line visits the same
        // cells a stored line with the same endpoints would occupy.
        float cellWidth = m_cellWidth;
        float cellHeight = m_cellHeight;
        int maxRowIndex = m_numRows - 1;
        int maxColIndex = m_numColumns - 1;
        int lineStartRowIndex = Math.max(0, Math.min((int)(lineStartY / m_cellHeight), maxRowIndex));
        int lineStartColIndex = Math.max(0, Math.min((int)(lineStartX / m_cellWidth), maxColIndex));
        int lineEndRowIndex = Math.max(0, Math.min((int)(lineEndY / m_cellHeight), maxRowIndex));
        int lineEndColIndex = Math.max(0, Math.min((int)(lineEndX / m_cellWidth), maxColIndex));

        getShapesByCell(listToFill, lineStartRowIndex, lineStartColIndex);

        if(lineStartRowIndex == lineEndRowIndex
           && lineStartColIndex == lineEndColIndex) {
            return;
        } else {
            getShapesByCell(listToFill, lineEndRowIndex, lineEndColIndex);
        }

        // OK, now we at least know that the line hits at least one
        // intersection between the gridlines. We need to determine which
        // gridlines the line crosses.
        
        int swapTemp;
        if(lineStartRowIndex > lineEndRowIndex) {
            swapTemp = lineStartRowIndex;
            lineStartRowIndex = lineEndRowIndex;
            lineEndRowIndex = swapTemp;
        }
        if(lineStartColIndex > lineEndColIndex) {
            swapTemp = lineStartColIndex;
            lineStartColIndex = lineEndColIndex;
            lineEndColIndex = swapTemp;
        }
        float gridLeft = lineStartColIndex * cellWidth;
        float gridRight = (lineEndColIndex + 1) * cellWidth;
        float gridTop = lineStartRowIndex * cellHeight;
        float gridBottom = (lineEndRowIndex + 1) * cellHeight;
        PointF lineIntersectionPoint = m_tempPoint;
        // This PointF isn't immune to screwing up, but it's temporary so I
        // won't bother checking for errors

        float gridLineCoord;
        
        // Same horizontal crossings as addLine, reading the cells on both sides of each one.
        for(int rowLine = lineStartRowIndex + 1; rowLine <= lineEndRowIndex; rowLine++) {
            gridLineCoord = rowLine * cellHeight;
            if(FCUtility.getLineIntersection( gridLeft, gridLineCoord,
                                              gridRight, gridLineCoord,
                                              lineStartX, lineStartY,
                                              lineEndX, lineEndY,
                                              lineIntersectionPoint )) {
                int lineIntersectRowIndex = Math.min((int)(lineIntersectionPoint.y / m_cellHeight), m_numRows - 1);
                int lineIntersectColIndex = Math.min((int)(lineIntersectionPoint.x / m_cellWidth), m_numColumns - 1);
                getShapesByCell(listToFill, lineIntersectRowIndex - 1, lineIntersectColIndex);
                getShapesByCell(listToFill, lineIntersectRowIndex, lineIntersectColIndex);
            }
        }
        for(int colLine = lineStartColIndex + 1; colLine <= lineEndColIndex; colLine++) {
            gridLineCoord = colLine * cellWidth;
            if(FCUtility.getLineIntersection( gridLineCoord, gridTop,
                                              gridLineCoord, gridBottom,
                                              lineStartX, lineStartY,
                                              lineEndX, lineEndY,
                                              lineIntersectionPoint )) {
                int lineIntersectRowIndex = Math.min((int)(lineIntersectionPoint.y / m_cellHeight), m_numRows - 1);
                int lineIntersectColIndex = Math.min((int)(lineIntersectionPoint.x / m_cellWidth), m_numColumns - 1);
                // Reads the cells left and right of each vertical crossing, matching where addLine
                // stored lines crossing there.
                getShapesByCell(listToFill, lineIntersectRowIndex, lineIntersectColIndex - 1);
                getShapesByCell(listToFill, lineIntersectRowIndex, lineIntersectColIndex);
            }
        }
    }

    /**
     * Adapts an FCLine to the coordinate overload, which clears listToFill before filling it.
     */
    protected void getPotentialCollisionsForLine(FCLine line, ArrayList<FCShape> listToFill) {
        getPotentialCollisionsForLine(line.m_startX, line.m_startY, line.m_endX, line.m_endY, listToFill);
    }

    /**
     * Reads the same bounding-square cells addCircle fills; unlike the line query it does not
     * clear listToFill, so results add to what the list already holds.
     */
    public void getPotentialCollisionsForCircle(float circleX, float circleY, float circleRadius, ArrayList<FCShape> listToFill) {
        int maxRowIndex = m_numRows - 1;
        int maxColIndex = m_numColumns - 1;
        int startRowIndex = Math.max(0, Math.min((int)((circleY - circleRadius) / m_cellHeight), maxRowIndex));
        int startColIndex = Math.max(0, Math.min((int)((circleX - circleRadius) / m_cellWidth), maxColIndex));
        int endRowIndex = Math.max(0, Math.min((int)((circleY + circleRadius) / m_cellHeight), maxRowIndex));
        int endColIndex = Math.max(0, Math.min((int)((circleX + circleRadius) / m_cellWidth), maxColIndex));

        for(int rowIndex = startRowIndex; rowIndex <= endRowIndex; rowIndex++) {
            for(int colIndex = startColIndex; colIndex <= endColIndex; colIndex++) {
                getShapesByCell(listToFill, rowIndex, colIndex);
            }
        }
    }

    protected void getPotentialCollisionsForCircle(FCCircle circle, ArrayList<FCShape> listToFill) {
        getPotentialCollisionsForCircle(circle.m_centerX, circle.m_centerY, circle.m_radius, listToFill);
    }

    /** getPotentialCollisions - Retrieves a list of shapes that
     * occupy the same grid cells as the specified shape, indicating which
     * shapes may collide with the attackingShape.
     *
     * @param listToFill - the list to add the results to.
     */
    public void getPotentialCollisions(FCShape attackingShape, ArrayList<FCShape> listToFill) {
        // Line probes start from a cleared list while circle probes append; either way the results
        // are shapes sharing cells, not confirmed contacts.
        switch(attackingShape.m_shapeType) {
            case FCShape.SHAPE_TYPE_LINE:
                getPotentialCollisionsForLine((FCLine)attackingShape, listToFill);
                break;
            case FCShape.SHAPE_TYPE_CIRCLE:
                getPotentialCollisionsForCircle((FCCircle)attackingShape, listToFill);
                break;
            default:
                throw new FCException("Call to getPotentialCollisions failed with unrecognized shapeType: " + attackingShape.m_shapeType);
        }
    }

    /**** Debug Methods ****/

    public void debugPrintCellContents(int rowIndex, int colIndex) {
        // Logs a header and then one line per stored shape with its position in the cell list.
        ArrayList<FCShape> gridCell = m_gridCells[rowIndex][colIndex];
        FCUtility.log("gridCell <row=" + rowIndex + ", col=" + colIndex + "> contains:");
        int limit = gridCell.size();
        for(int i = 0; i < limit; i++) {
            FCUtility.log("    " + i + ": " + gridCell.get(i));
        }
    }

    /**
     * Uses the same point-to-cell mapping as addShapeByPoint, clamped only at the far edges.
     */
    public void debugPrintCellContentsByPoint(float x, float y) {
        debugPrintCellContents( Math.min((int)(y / m_cellHeight), m_numRows - 1),
                                Math.min((int)(x / m_cellWidth), m_numColumns - 1) );
    }

}
