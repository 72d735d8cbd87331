/*
 * Models a construction game in a 2D physics world: gumdrops are circular bodies, surface
 * toothpicks are rectangular bodies welded to two gumdrops by joint objects, and support
 * toothpicks are joints linking two gumdrops directly. Every add method creates a drawable, a game
 * object, a physics body or joint, and shapes in a collision grid used for touch hit-testing; it
 * then spends resources and records an undo action, while removals reverse those steps and refund
 * the cost. Saved state is a starting-state snapshot plus the undo list, and loading replays both.
 * Physical tuning is read through the overridable supply methods.
 */
package com.dalrador.android.gumdropcore;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcgeneral.FCJSONObject;
import com.dalrador.android.fcgeneral.FCUndoManager;
import com.dalrador.android.fcgeneral.FCUndoableAction;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.geometry.FCCircle;
import com.dalrador.android.fcgeneral.geometry.FCLine;
import com.dalrador.android.fcgeneral.geometry.FCShape;
import com.dalrador.android.fcphysics2d.FCCollisionGrid2D;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCPendingBrokenJoint;
import com.dalrador.android.fcphysics2d.gameobjects.FCWeldJointObject;
import com.dalrador.android.gumdropcore.geometry.GroundLine;
import com.dalrador.android.gumdropcore.geometry.GumdropCircle;
import com.dalrador.android.gumdropcore.geometry.GumdropCoreLine;
import com.dalrador.android.gumdropcore.geometry.SupportToothpickLine;
import com.dalrador.android.gumdropcore.geometry.SurfaceToothpickLine;
import com.dalrador.android.gumdropcore.geometry.ToothpickLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract; the add methods read break forces, anchor multipliers and costs through the supply
 * methods at the bottom, so a subclass can retune those by overriding them instead of changing
 * these constants.
 */
public abstract class GumdropGameWorld extends FCPhysicsWorld2D {

    /**
     * Used as the thickness (rectangle height) of every toothpick drawable and body; half of it,
     * 5, is the perpendicular offset of each toothpick's pair of collision lines.
     */
    public static final float DEFAULT_TOOTHPICK_WIDTH=10f;
    public static final float DEFAULT_TOOTHPICK_DEPTH=0.1f;
    /**
     * Radius of loaded gumdrops, the search radius for snapping, and the basis of
     * m_collisionClipLength.
     */
    public static final float DEFAULT_GUMDROP_RADIUS=20f;
    /**
     * Also sets the collision grid cell size in onWorldDataLoaded: 6 * 20 = 120 world units per
     * cell.
     */
    public static final float TOOTHPICK_DENSITY=20f;
    public static final float GUMDROP_DENSITY=0.5f;
    public static final float TOOTHPICK_GRAVITY_SCALE=0.2f;
    public static final float GUMDROP_GRAVITY_SCALE=0.2f;
    public static final boolean TOOTHPICK_IS_BULLET=false;
    public static final boolean GUMDROP_IS_BULLET=false;
    public static final float TOOTHPICK_RESTITUTION=0.1f;
    public static final float GUMDROP_RESTITUTION=0.2f;
    public static final float TOOTHPICK_FRICTION=0.1f;
    public static final float GUMDROP_FRICTION=0.1f;
    public static final float TOOTHPICK_LINEAR_DAMPING=0.1f;
    public static final float GUMDROP_LINEAR_DAMPING=0.1f;
    public static final float TOOTHPICK_ANGULAR_DAMPING=0.1f;
    public static final float GUMDROP_ANGULAR_DAMPING=0.1f;

    /**
     * A support toothpick's stress display threshold is this times 0.35: 0.065 * 0.35 = 0.02275.
     */
    public static final float SUPPORT_TOOTHPICK_BREAK_FORCE=0.065f;
    public static final float SUPPORT_TOOTHPICK_LENGTH_STRESS_THRESHOLD=0.6f;
    public static final float SUPPORT_TOOTHPICK_MINIMUM_BREAK_FORCE_PERCENT=0.75f;
    public static final float SUPPORT_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT=0.35f;
    /**
     * Multiplied by the distance between gumdrop centers when no cost is given; gumdrops 100 units
     * apart cost 4.0 for a support toothpick.
     */
    public static final float SUPPORT_TOOTHPICK_COST_PER_UNIT=0.04f;

    /**
     * For a joint on an anchor gumdrop this is scaled by the surface anchor multiplier: 0.075 *
     * 1.2 = 0.09, and its display threshold becomes 0.02625 * 1.2 = 0.0315.
     */
    public static final float SURFACE_TOOTHPICK_BREAK_FORCE=0.075f;
    public static final float SURFACE_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT=0.35f;
    /**
     * Gumdrops 100 units apart cost 0.12 * 100 = 12.0 for a surface toothpick, three times the
     * support cost.
     */
    public static final float SURFACE_TOOTHPICK_COST_PER_UNIT=0.12f;
    public static final float GUMDROP_ANCHOR_SUPPORT_BREAK_FORCE_MULTIPLIER=1.0f;
    public static final float GUMDROP_ANCHOR_SURFACE_BREAK_FORCE_MULTIPLIER=1.2f;

    /**
     * Bounds for each impulse component given to broken halves; the joint force is first scaled by
     * BROKEN_TOOTHPICK_IMPULSE_SCALE and then clamped into this range.
     */
    public static final float BROKEN_TOOTHPICK_MAX_IMPULSE=0.00005f;
    public static final float BROKEN_TOOTHPICK_MIN_IMPULSE=-0.00005f;
    public static final float BROKEN_TOOTHPICK_IMPULSE_SCALE=0.05f;
    /**
     * With these two values, broken toothpicks numbered 0 to 4 collide, then only numbers 8, 12,
     * 16 and so on; the count restarts on resetPhysicsWorld.
     */
    public static final int BROKEN_TOOTHPICK_INITIAL_COUNT=5;
    public static final int BROKEN_TOOTHPICK_EVERY_COUNT=4;

    /**
     * Removal calls must pass the same layer that was used when the drawable was added.
     */
    public static final int TOOTHPICK_DRAW_LAYER=3;
    public static final int GUMDROP_DRAW_LAYER=4;
    public static final int TOOTHPICK_TOOL_SNAP_DRAW_LAYER=2;

    /**
     * The piece type and subtype pair tags the weld joint created for anchor gumdrops.
     */
    public static final int PIECE_TYPE_GUMDROP=10;
    public static final int PIECE_TYPE_GUMDROP_JOINT=11;
    public static final int PIECE_TYPE_TOOTHPICK=12;
    public static final int PIECE_TYPE_DISTANCE_JOINT=13;
    public static final int PIECE_SUBTYPE_GUMDROP_DISTANCE_JOINT=10;
    public static final int PIECE_SUBTYPE_GUMDROP_REVOLUTE_JOINT=11;
    public static final int PIECE_SUBTYPE_GUMDROP_WELD_JOINT=12;

    /**
     * Passed to undo actions and to addBrokenToothpick; in addBrokenToothpick any value other than
     * TOOTHPICK_TYPE_SURFACE gets the support colors.
     */
    public static final int TOOTHPICK_TYPE_SURFACE=1;
    public static final int TOOTHPICK_TYPE_SUPPORT=2;

    /**
     * In bits, the toothpick and gumdrop masks (0x1B) contain 0x10 and 0x08 but not 0x20, and the
     * broken-toothpick mask (0x22) contains 0x20 but neither 0x10 nor 0x08.
     */
    public static final int COLLISION_CATEGORY_BROKEN_TOOTHPICK=0x20;
    public static final int COLLISION_CATEGORY_TOOTHPICK=0x10;
    public static final int COLLISION_CATEGORY_GUMDROP=0x08;
    public static final int TOOTHPICK_COLLISION_MASK=0x1B;
    public static final int BROKEN_TOOTHPICK_COLLISION_MASK=0x22;
    public static final int GUMDROP_COLLISION_MASK=0x1B;
    public static final int TEST_BOX_COLLISION_MASK=0x1B;

    /**
     * In loadFromJSON, saved undo lists longer than this have their oldest actions replayed and
     * folded into the starting state.
     */
    public static final int MAX_UNDO_STACK_SIZE=32;

    //For serializing state.
    public static final String JSON_KEY_UNDO_ARRAY="undoArray";
    public static final String JSON_KEY_UNDO_INDEX="undoIndex";
    /**
     * Holds three arrays: gumdrops as [id, x, y], surface toothpicks as [toothpickId, jointOneId,
     * jointTwoId, gumdropOneId, gumdropTwoId, resourceCost] and support toothpicks as
     * [toothpickId, gumdropOneId, gumdropTwoId, resourceCost].
     */
    public static final String JSON_KEY_STARTING_STATE="startingState";
    public static final String JSON_KEY_STARTING_GUMDROPS="gumdrops";
    public static final String JSON_KEY_STARTING_SURFACE="surface";
    public static final String JSON_KEY_STARTING_SUPPORT="support";

    /**
     * Every gumdrop added, anchors included; removeGumdrop drops non-anchors from it.
     */
    public ArrayList<Gumdrop> m_gumdrops;
    /**
     * Scratch lists shared by the query methods; each query clears them first, so their contents
     * are only valid until the next query.
     */
    public ArrayList<Gumdrop> m_nearestGumdrops;
    public ArrayList<FCShape> m_nearestShapes;
    /**
     * Holds ground edges, gumdrop circles and each toothpick's two parallel lines; it is kept in
     * step by every add and remove method and is separate from the physics engine's own collision.
     */
    public FCCollisionGrid2D m_collisionGrid;
    /**
     * Not assigned in this class; it must be set before any add or remove call, because those call
     * spend or earn on it.
     */
    public ResourceCounter m_resourceCounter;
    public Region m_terrainRegion;
    public float m_maxSupportToothpickLength;
    public float m_maxSurfaceToothpickLength;
    /**
     * Equals sqrt(20*20 - 5*5) = sqrt(375), about 19.36, where 5 is half the toothpick width;
     * collision lines are clipped by this amount at each end.
     */
    public float m_collisionClipLength;
    /**
     * Counts broken toothpicks created since the last reset; it decides which broken pieces get
     * collisions.
     */
    protected int m_numBrokenToothpicks;

    /**
     * Snapshot that loadFromJSON replays before the undo list; toJSON writes it unchanged.
     */
    public JSONObject m_jsonStartingState;

    /**
     * Fields of this class are set up in onWorldDataLoaded rather than here.
     */
    public GumdropGameWorld(FCPhysicsActivity2D gameActivity, String jsonFilePath) {
        super(gameActivity,jsonFilePath);
    }

    public GumdropGameWorld(FCPhysicsActivity2D gameActivity, FCJSONObject worldData) {
        super(gameActivity, worldData);
    }

    /**
     * Runs after the base class has loaded world data: it creates the working lists, snapshots the
     * starting state, sizes the collision grid and turns every ground loop into GroundLine edges.
     */
    protected void onWorldDataLoaded(FCPhysicsActivity2D gameActivity, FCJSONObject worldData) throws JSONException {
        super.onWorldDataLoaded(gameActivity, worldData);

        m_gumdrops=new ArrayList<Gumdrop>();
        m_nearestGumdrops=new ArrayList<Gumdrop>();
        m_nearestShapes=new ArrayList<FCShape>();

        m_jsonStartingState = createJSONStartingState();
        m_numBrokenToothpicks=0;

        float collisionGridCellSize=6.0f*TOOTHPICK_DENSITY;
        // Cell counts are the world height and width divided by 120 and rounded; a 1200 by 720
        // world gets 6 and 10.
        m_collisionGrid=new FCCollisionGrid2D(m_worldWidth,m_worldHeight,Math.round(m_worldHeight/collisionGridCellSize),Math.round(m_worldWidth/collisionGridCellSize));

        //Distance from a gumdrop center to where a toothpick edge leaves the gumdrop circle.
        m_collisionClipLength=(float)Math.sqrt(DEFAULT_GUMDROP_RADIUS*DEFAULT_GUMDROP_RADIUS-5.0f*5.0f);

        //Add all terrain shapes
        ArrayList<float[]> thisList;
        // Each loop is a flat array x0, y0, x1, y1, and so on, closed by joining the last point to
        // the first.
        thisList=m_groundBody.m_groundLoops;
        float[] loopCoords;
        int numCoords;
        int iCount;
        int jCount;
        int iLimit=thisList.size();
        for(iCount=0; iCount<iLimit; iCount++)
        {
            loopCoords=thisList.get(iCount);
            numCoords=loopCoords.length;
            // A two-point loop (4 floats) yields the edge from point 0 to 1 and the closing edge
            // from point 1 back to 0, the same segment twice.
            if(numCoords>=4) //Must be at least two points
            {
                //Add last/first edge
                m_collisionGrid.addShape(new GroundLine(loopCoords[numCoords-2],loopCoords[numCoords-1],
                        loopCoords[0],loopCoords[1]));
                //Add all the rest of the edges
                int jLimit=numCoords-3;
                // The limit is numCoords-3 so that jCount+3 stays in range. Example: 8 floats
                // give edges starting at 0, 2 and 4, plus the closing edge from floats 6-7 back to
                // 0-1.
                for(jCount=0; jCount<jLimit; jCount+=2)
                {
                    m_collisionGrid.addShape(new GroundLine(loopCoords[jCount],loopCoords[jCount+1],
                            loopCoords[jCount+2],loopCoords[jCount+3]));
                }
            }
        }

        m_terrainRegion=null;
    }

    /**
     * Java evaluates arguments left to right, so the toothpick, joint one and joint two receive
     * three consecutive ids in that order.
     */
    public SurfaceToothpick addSurfaceToothpick(Gumdrop startingGumdrop, Gumdrop endingGumdrop, float resourceCost)
    {
        return addSurfaceToothpick(m_idGenerator.getNextId(),m_idGenerator.getNextId(),m_idGenerator.getNextId(),
                startingGumdrop,endingGumdrop,resourceCost);
    }

    /**
     * The order matters: drawable, game object and physics body first, then the two joints that
     * attach to that body, then the resource spend and undo record.
     */
    public SurfaceToothpick addSurfaceToothpick(int idValue, int jointOneId, int jointTwoId, Gumdrop startingGumdrop, Gumdrop endingGumdrop, float resourceCost)
    {
        FCLine tempLine=new FCLine(startingGumdrop.m_centerX, startingGumdrop.m_centerY,
                endingGumdrop.m_centerX,endingGumdrop.m_centerY);

        float endClipAmount=0.1f;
        float startClipAmount=0.1f;
        // Clipping by 10% of each radius pulls the visible rectangle ends inside the gumdrops:
        // with radius 20 each end loses 2 units, so centers 100 apart give a 96-long rectangle.
        tempLine.clipLength(startingGumdrop.m_radius*startClipAmount,endingGumdrop.m_radius*endClipAmount);
        float rectCenterX=tempLine.getCenterX();
        float rectCenterY=tempLine.getCenterY();
        float rectHeight=DEFAULT_TOOTHPICK_WIDTH;
        float halfRectHeight=rectHeight/2.0f;
        float rectWidth=tempLine.getLength();
        float halfRectWidth=rectWidth/2.0f;
        // The drawable is rotated by the negated angle while SurfaceToothpick receives
        // rectRotation as is.
        float rectRotation=tempLine.getAngle();

        // Each joint starts with the display threshold as its force and the break force as its
        // maximum: 0.35 * 0.075 = 0.02625 and 0.075, both multiplied by 1.2 when that end's
        // gumdrop is an anchor.
        float startingJointForce=SURFACE_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT*supplySurfaceToothpickBreakForce();
        float endingJointForce=SURFACE_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT*supplySurfaceToothpickBreakForce();

        float startingMaxJointForce=supplySurfaceToothpickBreakForce();
        float endingMaxJointForce=supplySurfaceToothpickBreakForce();

        if(startingGumdrop.m_isAnchor)
        {
            startingJointForce*=supplySurfaceAnchorBreakForceMultiplier();
            startingMaxJointForce*=supplySurfaceAnchorBreakForceMultiplier();
        }
        if(endingGumdrop.m_isAnchor)
        {
            endingJointForce*=supplySurfaceAnchorBreakForceMultiplier();
            endingMaxJointForce*=supplySurfaceAnchorBreakForceMultiplier();
        }

        //Add drawable element
        SurfaceToothpickDrawable toothpickDrawable=new SurfaceToothpickDrawable(idValue, rectHeight,
                startingJointForce,startingMaxJointForce,
                endingJointForce,endingMaxJointForce);
        toothpickDrawable.setBounds(rectCenterX-halfRectWidth, rectCenterY-halfRectHeight, rectCenterX+halfRectWidth, rectCenterY+halfRectHeight);
        toothpickDrawable.setRotation(rectCenterX, rectCenterY, -rectRotation);
        addDrawable(TOOTHPICK_DRAW_LAYER, toothpickDrawable);
        // A cost of exactly zero means "compute it": the unclipped center distance times the
        // per-unit cost. Replay passes the saved cost, so the amount spent stays the same.
        if(0.0f==resourceCost)
            resourceCost=supplySurfaceToothpickCostPerUnit()*FCUtility.getLineDistance(startingGumdrop.m_centerX,startingGumdrop.m_centerY,endingGumdrop.m_centerX,endingGumdrop.m_centerY);
        // Position, size and radius are rounded to ints for the game object, while the drawable
        // keeps float bounds.
        SurfaceToothpick toothpick=new SurfaceToothpick(idValue, this, Math.round(rectCenterX), Math.round(rectCenterY), Math.round(rectWidth), Math.round(rectHeight), rectRotation, resourceCost, toothpickDrawable);

        //Now, create the appropriate collision lines and add them to the collision grid.
        FCLine collisionLine=new FCLine(startingGumdrop.m_centerX, startingGumdrop.m_centerY,
                endingGumdrop.m_centerX,endingGumdrop.m_centerY);
        // After clipping, the collision lines start where the toothpick edges leave each gumdrop
        // circle, so they do not overlap the gumdrop's own collision circle.
        collisionLine.clipLength(m_collisionClipLength,m_collisionClipLength);

        float lineStartX=collisionLine.m_startX;
        float lineStartY=collisionLine.m_startY;
        float lineEndX=collisionLine.m_endX;
        float lineEndY=collisionLine.m_endY;
        float lineDistanceX=lineStartX-lineEndX;
        float lineDistanceY=lineStartY-lineEndY;
        float lineDistance=(float)Math.sqrt(lineDistanceX*lineDistanceX+
                lineDistanceY*lineDistanceY);
        // The normalized vector points from end to start, and (dy, -dx) is perpendicular to it.
        // Trace: gumdrops at (0,0) and (100,0) clip to about 19.36 to 80.64, the direction is (-1,
        // 0), line one is offset to y = +5 and line two to y = -5.
        lineDistanceX/=lineDistance;
        lineDistanceY/=lineDistance;
        float line1OffsetX=lineDistanceY*halfRectHeight;
        float line1OffsetY=-lineDistanceX*halfRectHeight;
        float line2OffsetX=-lineDistanceY*halfRectHeight;
        float line2OffsetY=lineDistanceX*halfRectHeight;

        toothpick.m_collisionLineOne=new SurfaceToothpickLine(toothpick,
                lineStartX+line1OffsetX, lineStartY+line1OffsetY,
                lineEndX+line1OffsetX,lineEndY+line1OffsetY);
        toothpick.m_collisionLineTwo=new SurfaceToothpickLine(toothpick,
                lineStartX+line2OffsetX, lineStartY+line2OffsetY,
                lineEndX+line2OffsetX,lineEndY+line2OffsetY);
        m_collisionGrid.addShape(toothpick.m_collisionLineOne);
        m_collisionGrid.addShape(toothpick.m_collisionLineTwo);

        //Finally, add the surface toothpick to the game object system and box2d.
        addGameObject(toothpick);
        // The toothpick's body is created before the joints below, so it exists when they attach
        // to it.
        toothpick.b2Create(this);

        //Finally finally, create the joint objects attaching this toothpick to the gumdrops.
        addSurfaceToothpickJoint(jointOneId,startingGumdrop,toothpick,tempLine.m_startX,tempLine.m_startY);
        addSurfaceToothpickJoint(jointTwoId,endingGumdrop,toothpick,tempLine.m_endX,tempLine.m_endY);

        //Spend resources and add the undoable action.
        m_resourceCounter.spend(resourceCost);
        // Every call records an undo action, including calls made while replaying the starting
        // state or undo actions.
        m_undoManager.addAction(new GumdropUndoableAction(this,GumdropUndoableAction.ACTION_TYPE_ADD_TOOTHPICK, TOOTHPICK_TYPE_SURFACE,toothpick));

        return toothpick;
    }

    public SupportToothpick addSupportToothpick(Gumdrop startingGumdrop, Gumdrop endingGumdrop, float resourceCost)
    {
        return addSupportToothpick(m_idGenerator.getNextId(), startingGumdrop, endingGumdrop, resourceCost);
    }

    /**
     * A support toothpick is itself a joint between the two gumdrops and has no rectangle body;
     * only the drawable and collision lines are built here, and its drawable gets the gumdrops
     * instead of fixed bounds.
     */
    public SupportToothpick addSupportToothpick(int idValue, Gumdrop startingGumdrop, Gumdrop endingGumdrop, float resourceCost)
    {
        float rectHeight=DEFAULT_TOOTHPICK_WIDTH;

        SupportToothpickDrawable toothpickDrawable=new SupportToothpickDrawable(idValue, rectHeight,
                startingGumdrop,endingGumdrop,
                supplySupportToothpickStressDisplayForce(), supplySupportToothpickBreakForce());
        addDrawable(TOOTHPICK_DRAW_LAYER, toothpickDrawable);
        if(0.0f==resourceCost)
            resourceCost=supplySupportToothpickCostPerUnit()*FCUtility.getLineDistance(startingGumdrop.m_centerX,startingGumdrop.m_centerY,endingGumdrop.m_centerX,endingGumdrop.m_centerY);
        SupportToothpick toothpick=new SupportToothpick(idValue, this, startingGumdrop, endingGumdrop, resourceCost, toothpickDrawable);
        // Registering the toothpick in both gumdrops' joint lists lets removal delete a gumdrop
        // once its last connection is gone.
        startingGumdrop.m_joints.add(toothpick);
        endingGumdrop.m_joints.add(toothpick);

        //Now, create the appropriate collision lines and add them to the collision grid.
        float cShapeHalfWidth=5.0f;
        FCLine collisionLine=new FCLine(startingGumdrop.m_centerX, startingGumdrop.m_centerY,
                endingGumdrop.m_centerX,endingGumdrop.m_centerY);
        collisionLine.clipLength(m_collisionClipLength,m_collisionClipLength);

        float lineStartX=collisionLine.m_startX;
        float lineStartY=collisionLine.m_startY;
        float lineEndX=collisionLine.m_endX;
        float lineEndY=collisionLine.m_endY;
        float lineDistanceX=lineStartX-lineEndX;
        float lineDistanceY=lineStartY-lineEndY;
        float lineDistance=(float)Math.sqrt(lineDistanceX*lineDistanceX+
                lineDistanceY*lineDistanceY);
        lineDistanceX/=lineDistance;
        lineDistanceY/=lineDistance;
        float line1OffsetX=lineDistanceY*cShapeHalfWidth;
        float line1OffsetY=-lineDistanceX*cShapeHalfWidth;
        float line2OffsetX=-lineDistanceY*cShapeHalfWidth;
        float line2OffsetY=lineDistanceX*cShapeHalfWidth;

        toothpick.m_collisionLineOne=new SupportToothpickLine(toothpick,
                lineStartX+line1OffsetX, lineStartY+line1OffsetY,
                lineEndX+line1OffsetX,lineEndY+line1OffsetY);
        toothpick.m_collisionLineTwo=new SupportToothpickLine(toothpick,
                lineStartX+line2OffsetX, lineStartY+line2OffsetY,
                lineEndX+line2OffsetX,lineEndY+line2OffsetY);
        m_collisionGrid.addShape(toothpick.m_collisionLineOne);
        m_collisionGrid.addShape(toothpick.m_collisionLineTwo);

        addGameObject(toothpick);
        toothpick.b2Create(this);

        //Spend resources and add the undoable action.
        m_resourceCounter.spend(resourceCost);
        m_undoManager.addAction(new GumdropUndoableAction(this,GumdropUndoableAction.ACTION_TYPE_ADD_TOOTHPICK, TOOTHPICK_TYPE_SUPPORT,toothpick));

        return toothpick;
    }

    /**
     * The joint's first body is the gumdrop; removeSurfaceToothpickJoint and
     * createJSONStartingState read m_bodyOne as that gumdrop. A third call for the same toothpick
     * would replace m_jointTwo.
     */
    public SurfaceToothpickJointObject addSurfaceToothpickJoint(int idValue, Gumdrop gumdrop, SurfaceToothpick toothpick, float moveToX, float moveToY)
    {
        SurfaceToothpickJointObject newJoint=new SurfaceToothpickJointObject(idValue, this, gumdrop, toothpick);
        gumdrop.m_joints.add(newJoint);
        if(null==toothpick.m_jointOne)
            toothpick.m_jointOne=newJoint;
        else
            toothpick.m_jointTwo=newJoint;
        addGameObject(newJoint);
        newJoint.b2Create(this);
        return newJoint;
    }

    public Gumdrop addGumdrop(float centerX, float centerY, float radius, boolean isAnchor)
    {
        return addGumdrop(m_idGenerator.getNextId(), centerX, centerY, radius, isAnchor);
    }

    /**
     * Center and radius are rounded before they reach Gumdrop, and the collision circle is built
     * from the gumdrop's stored values, so 10.6 becomes 11. Gumdrops are not recorded for undo;
     * only toothpick actions are.
     */
    public Gumdrop addGumdrop(int idValue, float centerX, float centerY, float radius, boolean isAnchor)
    {
        //Hard-coded magenta color.
        FCPhysicsBodyDrawable2D gumdropDrawable=new GumdropDrawable(idValue, radius, GumdropGraphic.CENTER_MAGENTA, GumdropGraphic.EDGE_MAGENTA);
        gumdropDrawable.setBounds(Math.round(centerX-radius), Math.round(centerY-radius), Math.round(centerX+radius), Math.round(centerY+radius));
        gumdropDrawable.setRotation(centerX,centerY,0.0f);
        addDrawable(GUMDROP_DRAW_LAYER, gumdropDrawable);
        Gumdrop gumdrop=new Gumdrop(idValue, this, Math.round(centerX), Math.round(centerY), Math.round(radius), 0.0f,
                isAnchor, gumdropDrawable);

        //Create a collision circle for the new gumdrop and add it to the collision grid.
        gumdrop.m_collisionCircle=new GumdropCircle(gumdrop, gumdrop.m_centerX, gumdrop.m_centerY, gumdrop.m_radius);
        m_collisionGrid.addShape(gumdrop.m_collisionCircle);
        addGameObject(gumdrop);
        m_gumdrops.add(gumdrop);
        gumdrop.b2Create(this);
        // An anchor is welded to the ground body at its center and uses one more id from the
        // generator. The weld joint is not added to the gumdrop's m_joints, so it never affects
        // the empty-joints checks during removal.
        if(isAnchor)
        {
            //Create the weld joint for this anchor gumdrop.
            FCWeldJointObject newJoint=new FCWeldJointObject(m_idGenerator.getNextId(),
                    PIECE_TYPE_GUMDROP_JOINT, PIECE_SUBTYPE_GUMDROP_WELD_JOINT,
                    gumdrop,m_groundBody,centerX,centerY,true,false,
                    0.0f,false,null);
            addGameObject(newJoint);
            newJoint.b2Create(this);
        }
        return gumdrop;
    }

    /**
     * Broken pieces are visual debris only: they are not added to the collision grid, cost nothing
     * and record no undo action. Both the drawable and the body use the negated line angle.
     */
    public BrokenToothpick addBrokenToothpick(int toothpickType, float fromX, float fromY, float toX, float toY)
    {
        int idValue=m_idGenerator.getNextId();
        FCLine tempLine=new FCLine(fromX, fromY, toX, toY);
        float rectCenterX=tempLine.getCenterX();
        float rectCenterY=tempLine.getCenterY();
        float rectHeight=DEFAULT_TOOTHPICK_WIDTH;
        float halfRectHeight=rectHeight/2.0f;
        float rectWidth=tempLine.getLength();
        float halfRectWidth=rectWidth/2.0f;
        float rectRotation=-tempLine.getAngle();

        int innerColor;
        int outerColor;
        //Choose colors by toothpick type
        if(TOOTHPICK_TYPE_SURFACE==toothpickType)
        {
            innerColor=SurfaceToothpickDrawable.INNER_COLOR;
            outerColor=SurfaceToothpickDrawable.OUTER_COLOR;
        }
        else
        {
            innerColor=SupportToothpickDrawable.INNER_COLOR;
            outerColor=SupportToothpickDrawable.OUTER_COLOR;
        }

        boolean useCollisions=false;
        // The check uses the count before it is incremented; the first five pieces (0 to 4)
        // collide, then pieces 8, 12 and so on.
        if(m_numBrokenToothpicks<BROKEN_TOOTHPICK_INITIAL_COUNT
                || (m_numBrokenToothpicks%BROKEN_TOOTHPICK_EVERY_COUNT)==0) //After the first few, only every nth broken toothpick collides
        {
            useCollisions=true;
        }
        m_numBrokenToothpicks++;

        BrokenToothpickDrawable toothpickDrawable=new BrokenToothpickDrawable(idValue, rectHeight,
                innerColor,outerColor);
        toothpickDrawable.setBounds(rectCenterX-halfRectWidth, rectCenterY-halfRectHeight, rectCenterX+halfRectWidth, rectCenterY+halfRectHeight);
        toothpickDrawable.setRotation(rectCenterX, rectCenterY, rectRotation);
        addDrawable(TOOTHPICK_DRAW_LAYER, toothpickDrawable);
        BrokenToothpick toothpick=new BrokenToothpick(idValue, this,
                Math.round(rectCenterX), Math.round(rectCenterY),
                Math.round(rectWidth), Math.round(rectHeight), rectRotation, useCollisions,
                toothpickDrawable);
        addGameObject(toothpick);
        toothpick.b2Create(this);

        return toothpick;
    }

    /**
     * Searches every gumdrop, anchors included, using the base class's nearest-object lookup.
     */
    public Gumdrop getNearestGumdrop(float x, float y)
    {
        return (Gumdrop)(getNearestObject(x, y, m_gumdrops));
    }

    /**
     * Narrows the candidates through the grid using a radius of DEFAULT_GUMDROP_RADIUS around the
     * point, then lets the base class's getNearestObjects fill retval from only those gumdrops.
     */
    public void getSnappableGumdrops(float x, float y, List<FCBodyObject> retval)
    {
        m_nearestShapes.clear();
        m_collisionGrid.getPotentialCollisionsForCircle(x, y, DEFAULT_GUMDROP_RADIUS, m_nearestShapes);
        m_nearestGumdrops.clear();
        int iLimit=m_nearestShapes.size();
        FCShape thisShape;
        for(int iCount=0; iCount<iLimit; iCount++)
        {
            thisShape=m_nearestShapes.get(iCount);
            // Circles in the grid are assumed to be GumdropCircle, so any other circle shape
            // would fail this cast.
            if(FCShape.SHAPE_TYPE_CIRCLE == thisShape.m_shapeType)
                m_nearestGumdrops.add(((GumdropCircle)thisShape).m_gumdrop);
        }
        getNearestObjects(x, y, m_nearestGumdrops, retval);
    }

    /**
     * Returns null when no toothpick line lies strictly within distanceLimit; ground lines and
     * circles are skipped. Ties keep the first line found. Example: with a limit of 15 and lines
     * at 12 and 8, the line at 8 is returned.
     */
    public ToothpickLine getNearestToothpickLine(float x, float y, float distanceLimit)
    {
        m_nearestShapes.clear();
        m_collisionGrid.getPotentialCollisionsForCircle(x,y,distanceLimit,m_nearestShapes);
        float shortestTouchingDistance=distanceLimit;
        ToothpickLine returnLine=null;
        int iLimit=m_nearestShapes.size();
        FCShape thisShape;
        for(int iCount=0; iCount<iLimit; iCount++)
        {
            thisShape=m_nearestShapes.get(iCount);
            //Only lines of the toothpick line type
            if(FCShape.SHAPE_TYPE_LINE==thisShape.m_shapeType
                    && GumdropCoreLine.GUMDROP_LINE_TYPE_TOOTHPICK ==
                    ((GumdropCoreLine)thisShape).m_gumdropLineType)
            {
                ToothpickLine thisLine=(ToothpickLine)thisShape;
                float lineDistance=
                        FCUtility.getMinimumDistanceToLine(thisLine.m_startX, thisLine.m_startY,
                                thisLine.m_endX, thisLine.m_endY, x, y, null);
                if(lineDistance<shortestTouchingDistance)
                {
                    shortestTouchingDistance=lineDistance;
                    returnLine=thisLine;
                }
            }
        }
        return returnLine;
    }

    /**
     * Anchors are ignored without notice. Gumdrop removal spends and refunds nothing and records
     * no undo action; the physics body is destroyed before the grid, drawable and list entries are
     * dropped.
     */
    public void removeGumdrop(Gumdrop gumdrop)
    {
        if(false==gumdrop.m_isAnchor)
        {
            gumdrop.destroy(this);
            m_collisionGrid.removeShape(gumdrop.m_collisionCircle);
            removeDrawable(GUMDROP_DRAW_LAYER, gumdrop.m_drawable);
            m_gumdrops.remove(gumdrop);
            removeGameObject(gumdrop.m_id);
        }
    }

    /**
     * If this was the gumdrop's last joint, the gumdrop is removed too, unless it is an anchor.
     */
    public void removeSurfaceToothpickJoint(SurfaceToothpickJointObject jointToRemove)
    {
        jointToRemove.destroy(this);
        Gumdrop affectedGumdrop=(Gumdrop)(jointToRemove.m_bodyOne);
        affectedGumdrop.m_joints.remove(jointToRemove);
        removeGameObject(jointToRemove.m_id);
        if(affectedGumdrop.m_joints.size()==0)
            removeGumdrop(affectedGumdrop);
    }

    /**
     * Both joints are removed before the toothpick body, which may remove gumdrops left with
     * nothing attached. The undo action keeps the toothpick object, which still references its
     * joints.
     */
    public void removeSurfaceToothpick(SurfaceToothpick toothpick)
    {
        removeSurfaceToothpickJoint(toothpick.m_jointOne);
        removeSurfaceToothpickJoint(toothpick.m_jointTwo);
        toothpick.destroy(this);
        m_collisionGrid.removeShape(toothpick.m_collisionLineOne);
        m_collisionGrid.removeShape(toothpick.m_collisionLineTwo);
        removeDrawable(TOOTHPICK_DRAW_LAYER, toothpick.m_drawable);
        removeGameObject(toothpick.m_id);

        //Earn back resources and add the undoable action.
        m_resourceCounter.earn(toothpick.m_resourceCost);
        m_undoManager.addAction(new GumdropUndoableAction(this,GumdropUndoableAction.ACTION_TYPE_REMOVE_TOOTHPICK, TOOTHPICK_TYPE_SURFACE,toothpick));
    }

    /**
     * Each end gumdrop is checked after the toothpick leaves its joint list, so a gumdrop
     * connected only by this toothpick is removed as well.
     */
    public void removeSupportToothpick(SupportToothpick toothpick)
    {
        toothpick.destroy(this);
        Gumdrop affectedGumdropOne=(Gumdrop)(toothpick.m_bodyOne);
        Gumdrop affectedGumdropTwo=(Gumdrop)(toothpick.m_bodyTwo);
        affectedGumdropOne.m_joints.remove(toothpick);
        affectedGumdropTwo.m_joints.remove(toothpick);
        m_collisionGrid.removeShape(toothpick.m_collisionLineOne);
        m_collisionGrid.removeShape(toothpick.m_collisionLineTwo);
        removeDrawable(TOOTHPICK_DRAW_LAYER, toothpick.m_drawable);
        removeGameObject(toothpick.m_id);
        if(affectedGumdropOne.m_joints.size()==0)
            removeGumdrop(affectedGumdropOne);
        if(affectedGumdropTwo.m_joints.size()==0)
            removeGumdrop(affectedGumdropTwo);

        //Earn back resources and add the undoable action.
        m_resourceCounter.earn(toothpick.m_resourceCost);
        m_undoManager.addAction(new GumdropUndoableAction(this,GumdropUndoableAction.ACTION_TYPE_REMOVE_TOOTHPICK, TOOTHPICK_TYPE_SUPPORT,toothpick));
    }

    /**
     * Only support toothpicks and surface toothpick joints are handled; any other broken joint,
     * such as an anchor weld, is ignored here.
     */
    protected void onJointBroken(FCPendingBrokenJoint joint)
    {
        //Get the joint
        FCJointObject jointObject=joint.m_joint;
        float xForce=joint.m_xForce;
        float yForce=joint.m_yForce;

        if(jointObject instanceof SupportToothpick)
            supportToothpickBroken((SupportToothpick)jointObject, xForce, yForce);
        else if(jointObject instanceof SurfaceToothpickJointObject)
            surfaceJointBroken((SurfaceToothpickJointObject)jointObject, xForce, yForce);
    }

    /**
     * Resetting the count before the base reset restarts the pattern of which broken pieces
     * collide.
     */
    public void resetPhysicsWorld(boolean applyBaseState)
    {
        m_numBrokenToothpicks=0;
        super.resetPhysicsWorld(applyBaseState);
    }

    /**
     * Only the joint's displayed force is set to zero here; no body, drawable or grid shape is
     * removed.
     */
    protected void surfaceJointBroken(SurfaceToothpickJointObject jointObject, float xForce, float yForce)
    {
        //Tell the joint object to set its force
        jointObject.updateCurrentForce(0.0f);
    }

    /**
     * Splits the toothpick into two broken pieces, each running from a gumdrop center to the
     * midpoint. Trace: centers (0,0) and (100,0) clip the start by 50, giving pieces (0,0)-(50,0)
     * and (100,0)-(50,0).
     */
    protected void supportToothpickBroken(SupportToothpick jointObject, float xForce, float yForce)
    {
        Gumdrop gumdropOne=(Gumdrop)jointObject.m_bodyOne;
        Gumdrop gumdropTwo=(Gumdrop)jointObject.m_bodyTwo;
        //Cut the toothpick in half
        FCLine tempLine=new FCLine(gumdropOne.m_centerX,gumdropOne.m_centerY,
                gumdropTwo.m_centerX,gumdropTwo.m_centerY);
        float toothpickLength=tempLine.getLength();
        tempLine.clipLength(0.5f*toothpickLength,0.0f); //clip half the length off the start
        BrokenToothpick brokenToothpickOne=addBrokenToothpick(TOOTHPICK_TYPE_SUPPORT,
                gumdropOne.m_centerX,gumdropOne.m_centerY, tempLine.m_startX,tempLine.m_startY);
        BrokenToothpick brokenToothpickTwo=addBrokenToothpick(TOOTHPICK_TYPE_SUPPORT,
                gumdropTwo.m_centerX,gumdropTwo.m_centerY, tempLine.m_startX,tempLine.m_startY);

        // Each component is scaled and then clamped to ±0.00005: a force of 0.0005 gives 0.000025,
        // while 0.01 gives 0.0005, which clamps to 0.00005. Both pieces get the same impulse,
        // applied at the break point.
        float xImpulse=xForce*BROKEN_TOOTHPICK_IMPULSE_SCALE;
        float yImpulse=yForce*BROKEN_TOOTHPICK_IMPULSE_SCALE;
        if(xImpulse>BROKEN_TOOTHPICK_MAX_IMPULSE)
        {
            xImpulse=BROKEN_TOOTHPICK_MAX_IMPULSE;
        }
        else if(xImpulse<BROKEN_TOOTHPICK_MIN_IMPULSE)
        {
            xImpulse=BROKEN_TOOTHPICK_MIN_IMPULSE;
        }
        if(yImpulse>BROKEN_TOOTHPICK_MAX_IMPULSE)
        {
            yImpulse=BROKEN_TOOTHPICK_MAX_IMPULSE;
        }
        else if(yImpulse<BROKEN_TOOTHPICK_MIN_IMPULSE)
        {
            yImpulse=BROKEN_TOOTHPICK_MIN_IMPULSE;
        }
        b2ApplyLinearImpulse(brokenToothpickOne.m_id, xImpulse, yImpulse, tempLine.m_startX, tempLine.m_startY);
        b2ApplyLinearImpulse(brokenToothpickTwo.m_id, xImpulse, yImpulse, tempLine.m_startX, tempLine.m_startY);
    }

    /**
     * Counts both toothpick kinds by scanning the game object list and skipping null entries;
     * broken pieces and surface joints are not counted.
     */
    public int getNumToothpicks()
    {
        int returnValue=0;
        ArrayList<FCGameObject2D> objectList=m_gameObjects;
        int objectCount;
        int objectLimit=objectList.size();
        FCGameObject2D thisObject;
        for(objectCount=0; objectCount<objectLimit; objectCount++)
        {
            thisObject=objectList.get(objectCount);
            if(null!=thisObject)
            {
                if(thisObject instanceof SupportToothpick
                        || thisObject instanceof SurfaceToothpick)
                {
                    returnValue++;
                }
            }
        }
        return returnValue;
    }

    /**
     * Iterates over clones because each removal changes the world's object collections. Every
     * removal refunds its cost, records an undo action and may remove gumdrops left without
     * joints.
     */
    public void removeAllToothpicks()
    {
        FCJointObject thisJoint;
        TreeSet<FCJointObject> jointSet=
                (TreeSet<FCJointObject>)m_sortedPhysicsJoints.clone();
        Iterator<FCJointObject> jointCursor=jointSet.iterator();
        while(jointCursor.hasNext())
        {
            thisJoint=jointCursor.next();
            if(null!=thisJoint && thisJoint instanceof SupportToothpick)
                removeSupportToothpick((SupportToothpick)thisJoint);
        }
        FCBodyObject thisBody;
        TreeSet<FCBodyObject> bodySet=(TreeSet<FCBodyObject>)m_sortedPhysicsBodies.clone();
        Iterator<FCBodyObject> bodyCursor=bodySet.iterator();
        while(bodyCursor.hasNext())
        {
            thisBody=bodyCursor.next();
            if(null!=thisBody && thisBody instanceof SurfaceToothpick)
                removeSurfaceToothpick((SurfaceToothpick) thisBody);
        }
    }

    /**
     * The saved form is the starting state, the undo index and each action's own JSON in list
     * order. A JSONException is wrapped in FCException, which must be unchecked since the method
     * declares none.
     */
    public String toJSON()
    {
        JSONObject outputObject=new JSONObject();
        FCUndoManager currentUndoManager=m_undoManager;
        try
        {
            outputObject.put(JSON_KEY_STARTING_STATE,m_jsonStartingState);
            outputObject.put(JSON_KEY_UNDO_INDEX,currentUndoManager.getIndex());
            JSONArray undoArray=new JSONArray();
            List<FCUndoableAction> undoList=currentUndoManager.getUndoList();
            int iCount;
            int iLimit=undoList.size();
            GumdropUndoableAction thisAction;
            for(iCount=0; iCount<iLimit; iCount++)
            {
                thisAction=(GumdropUndoableAction)(undoList.get(iCount));
                undoArray.put(thisAction.toJSON());
            }
            outputObject.put(JSON_KEY_UNDO_ARRAY,undoArray);
        }
        catch(JSONException ex)
        {
            throw new FCException("JSONException while serializing a GumdropGameWorld: "+ex);
        }

        return outputObject.toString();
    }

    /**
     * Replays the saved starting state into the world, folds any excess undo actions into a new
     * starting state, then rebuilds the undo list and redoes it up to the saved index.
     */
    public void loadFromJSON(String JSONData)
    {
        FCUndoManager currentUndoManager=m_undoManager;
        try
        {
            JSONObject inputObject=new JSONObject(JSONData);
            JSONObject startingState=inputObject.getJSONObject(JSON_KEY_STARTING_STATE);
            JSONArray undoArray=
                    inputObject.getJSONArray(JSON_KEY_UNDO_ARRAY);
            int undoIndex=inputObject.getInt(JSON_KEY_UNDO_INDEX);

            int undoSize;
            int undoLimit;

            //Load initial state.
            m_jsonStartingState = startingState;
            loadJSONStartingState(startingState);

            //Take stuff from the undo stack and move it to the initial state object
            int undoStackSize=undoArray.length();
            int undoStackStart=0;
            int loadTo=0;
            // Trace: 40 actions at index 39 gives loadTo = min(40, 8) = 8, so actions 0 to 7 are
            // applied and the index becomes 31. At index 3, loadTo = min(4, 8) = 4, so four
            // actions are applied, the index becomes -1 and 36 entries remain in the list.
            if(undoStackSize>MAX_UNDO_STACK_SIZE)
            {
                loadTo=Math.min(undoIndex+1,undoStackSize-MAX_UNDO_STACK_SIZE);
                for(undoStackStart=0; undoStackStart<loadTo; undoStackStart++)
                {
                    GumdropUndoableAction newAction=
                            GumdropUndoableAction.createFromJSON(this,
                                    undoArray.getString(undoStackStart));
                    newAction.redo(); //Apply it now so it becomes part of the starting state
                }
                undoIndex-=undoStackStart;
                m_jsonStartingState = createJSONStartingState();
            }

            //Load undo array.
            List<FCUndoableAction> undoList=currentUndoManager.getUndoList();
            // Clearing here also discards the undo actions recorded by the add calls made while
            // replaying above.
            undoList.clear();
            undoSize=undoArray.length();
            for(undoLimit=undoStackStart; undoLimit<undoSize; undoLimit++)
            {
                GumdropUndoableAction newAction=
                        GumdropUndoableAction.createFromJSON(this,
                                undoArray.getString(undoLimit));
                undoList.add(newAction);
            }
            // The loop runs undoIndex + 1 times: an index of 31 gives 32 redos, and -1 gives none.
            currentUndoManager.setIndex(-1);
            //Redo up to the current undo index INCLUDING the undo index
            for(undoSize=-1, undoLimit=undoIndex; undoSize<undoLimit; undoSize++)
                currentUndoManager.redo();
        }
        catch(JSONException ex)
        {
            throw new FCException("Exception while loading a GumdropGameWorld from a JSON string: "+
            ex+"\n\n\nJSON String: "+JSONData);
        }
    }

    /**
     * Gumdrops must be added before toothpicks, because toothpicks look up their gumdrops by id.
     * Loaded gumdrops always get the default radius and are never anchors, since anchors come from
     * the world data.
     */
    public void loadJSONStartingState(JSONObject info)
    {
        try
        {
            JSONArray gumdrops=
                    info.getJSONArray(JSON_KEY_STARTING_GUMDROPS);
            JSONArray surfaceToothpicks=
                    info.getJSONArray(JSON_KEY_STARTING_SURFACE);
            JSONArray supportToothpicks=
                    info.getJSONArray(JSON_KEY_STARTING_SUPPORT);
            int iCount;
            int iLimit;
            JSONArray thisArray;
            int gumdropId;
            float centerX;
            float centerY;

            int toothpickId;
            int jointOneId;
            int jointTwoId;
            Gumdrop startingGumdrop;
            Gumdrop endingGumdrop;
            float resourceCost;

            for(iCount=0, iLimit=gumdrops.length(); iCount<iLimit; iCount++)
            {
                thisArray=gumdrops.getJSONArray(iCount);
                gumdropId=thisArray.getInt(0);
                centerX=(float)thisArray.getDouble(1);
                centerY=(float)thisArray.getDouble(2);
                addGumdrop(gumdropId,centerX,centerY,DEFAULT_GUMDROP_RADIUS,false);
            }
            for(iCount=0, iLimit=surfaceToothpicks.length(); iCount<iLimit; iCount++)
            {
                thisArray=surfaceToothpicks.getJSONArray(iCount);
                toothpickId=thisArray.getInt(0);
                jointOneId=thisArray.getInt(1);
                jointTwoId=thisArray.getInt(2);
                startingGumdrop=(Gumdrop)(getGameObject(thisArray.getInt(3)));
                endingGumdrop=(Gumdrop)(getGameObject(thisArray.getInt(4)));
                resourceCost=(float)thisArray.getDouble(5);
                addSurfaceToothpick(toothpickId,jointOneId,jointTwoId,startingGumdrop,endingGumdrop,resourceCost);
            }
            for(iCount=0, iLimit=supportToothpicks.length(); iCount<iLimit; iCount++)
            {
                thisArray=supportToothpicks.getJSONArray(iCount);
                toothpickId=thisArray.getInt(0);
                startingGumdrop=(Gumdrop)(getGameObject(thisArray.getInt(1)));
                endingGumdrop=(Gumdrop)(getGameObject(thisArray.getInt(2)));
                resourceCost=(float)thisArray.getDouble(3);
                addSupportToothpick(toothpickId,startingGumdrop,endingGumdrop,resourceCost);
            }
        }
        catch(JSONException ex)
        {
            throw new FCException("Exception while loading from JSON startingState: "+ex);
        }
    }

    /**
     * Writes only non-anchor gumdrops, surface toothpicks and support toothpicks; broken pieces
     * and joints are not written. Each end pair is sorted by gumdrop id. For a surface toothpick
     * 12 with joints 13 and 14 on gumdrops 9 and 5, the row is [12, 14, 13, 5, 9, cost], so each
     * joint id stays with its gumdrop.
     */
    public JSONObject createJSONStartingState()
    {
        try
        {
            JSONObject startingState=new JSONObject();

            JSONArray gumdrops=new JSONArray();
            JSONArray surfaceToothpicks=new JSONArray();
            JSONArray supportToothpicks=new JSONArray();
            FCGameObject2D thisObject;
            int iLimit=getNumGameObjects();
            int iCount;
            for(iCount=0; iCount<iLimit; iCount++)
            {
                thisObject=getGameObject(iCount);
                if(null!=thisObject)
                {
                    //Write out gumdrops, surface toothpicks, support toothpicks only!
                    if(thisObject instanceof Gumdrop)
                    {
                        Gumdrop gumdrop=(Gumdrop)thisObject;
                        if(false==gumdrop.m_isAnchor) //Anchors are not saved
                        {
                            JSONArray gumdropArray=new JSONArray();
                            gumdropArray.put(gumdrop.m_id);
                            gumdropArray.put(gumdrop.m_centerX);
                            gumdropArray.put(gumdrop.m_centerY);
                            gumdrops.put(gumdropArray);
                        }
                    }
                    else if(thisObject instanceof SurfaceToothpick)
                    {
                        SurfaceToothpick surfaceToothpick=(SurfaceToothpick)thisObject;
                        JSONArray surfaceArray=new JSONArray();
                        int jointOneId=surfaceToothpick.m_jointOne.m_id;
                        int jointTwoId=surfaceToothpick.m_jointTwo.m_id;
                        int gumOneId=surfaceToothpick.m_jointOne.m_bodyOne.m_id;
                        int gumTwoId=surfaceToothpick.m_jointTwo.m_bodyOne.m_id;
                        //Now order gumOne and gumTwo from lowest to highest
                        if(gumOneId>gumTwoId)
                        {
                            int tempId=gumOneId;
                            gumOneId=gumTwoId;
                            gumTwoId=tempId;
                            tempId=jointOneId;
                            jointOneId=jointTwoId;
                            jointTwoId=tempId;
                        }
                        //The order of the JSON reads:
                        //[toothpickId,jointOneId,jointTwoId,gumdropOneId,gumdropTwoId,resourceCost]
                        surfaceArray.put(surfaceToothpick.m_id);
                        surfaceArray.put(jointOneId);
                        surfaceArray.put(jointTwoId);
                        surfaceArray.put(gumOneId);
                        surfaceArray.put(gumTwoId);
                        surfaceArray.put(surfaceToothpick.m_resourceCost);
                        surfaceToothpicks.put(surfaceArray);
                    }
                    else if(thisObject instanceof SupportToothpick)
                    {
                        //Record which gumdrops it connects to.  Sort between these two.
                        SupportToothpick supportToothpick=(SupportToothpick)thisObject;
                        JSONArray supportArray=new JSONArray();
                        int gumOneId=supportToothpick.m_bodyOne.m_id;
                        int gumTwoId=supportToothpick.m_bodyTwo.m_id;
                        //Put gumOne and gumTwo in order from lowest to highest
                        if(gumOneId>gumTwoId)
                        {
                            int tempId=gumOneId;
                            gumOneId=gumTwoId;
                            gumTwoId=tempId;
                        }
                        //The order of the JSON reads:
                        //[toothpickId,gumdropOneId,gumdropTwoId,resourceCost]
                        supportArray.put(supportToothpick.m_id);
                        supportArray.put(gumOneId);
                        supportArray.put(gumTwoId);
                        supportArray.put(supportToothpick.m_resourceCost);
                        supportToothpicks.put(supportArray);
                    }
                }
            }
            startingState.put(JSON_KEY_STARTING_GUMDROPS,gumdrops);
            startingState.put(JSON_KEY_STARTING_SURFACE,surfaceToothpicks);
            startingState.put(JSON_KEY_STARTING_SUPPORT,supportToothpicks);

            return startingState;
        }
        catch(JSONException ex)
        {
            throw new FCException("Exception while creating JSON startingState: "+ex);
        }
    }

    /**
     * Outlines every grid shape in red; a new Paint is created on each call.
     */
    public void debugDrawCollisionShapes(Canvas canvas)
    {
        List<FCShape> gridShapes=new ArrayList<FCShape>();
        m_collisionGrid.getGridShapes(gridShapes);
        Paint shapePaint=new Paint();
        shapePaint.setColor(Color.RED);
        int iLimit=gridShapes.size();
        int iCount;
        FCShape temp;
        FCLine tempLine;
        FCCircle tempCircle;
        for(iCount=0; iCount<iLimit; iCount++)
        {
            temp=gridShapes.get(iCount);
            if(FCShape.SHAPE_TYPE_LINE==temp.m_shapeType)
            {
                tempLine=(FCLine)temp;
                canvas.drawLine(tempLine.m_startX,tempLine.m_startY,tempLine.m_endX,tempLine.m_endY,shapePaint);
            }
            else if(FCShape.SHAPE_TYPE_CIRCLE==temp.m_shapeType)
            {
                tempCircle=(FCCircle)temp;
                canvas.drawCircle(tempCircle.m_centerX,tempCircle.m_centerY,tempCircle.m_radius,shapePaint);
            }
        }
    }

    /**
     * The int loop counter truncates after each step, so a cell width of 120.5 gives lines at 0,
     * 120 and 240. The end is inclusive, so a 1200-wide world also gets a line at 1200.
     */
    public void debugDrawCollisionGrid(Canvas canvas)
    {
        float xDistance=m_collisionGrid.getCellWidth();
        float yDistance=m_collisionGrid.getCellHeight();
        Paint linePaint=new Paint();
        linePaint.setColor(Color.BLACK);
        for(int iCount=0; iCount<=m_worldWidth; iCount+=xDistance)
            canvas.drawLine(iCount,0,iCount,m_worldHeight,linePaint);
        for(int iCount=0; iCount<=m_worldHeight; iCount+=yDistance)
            canvas.drawLine(0,iCount,m_worldWidth,iCount,linePaint);
    }

    public float supplyToothpickDensity()
    {
        return TOOTHPICK_DENSITY;
    }

    public float supplyGumdropDensity()
    {
        return GUMDROP_DENSITY;
    }

    public float supplyToothpickGravityScale()
    {
        return TOOTHPICK_GRAVITY_SCALE;
    }

    public float supplyGumdropGravityScale()
    {
        return GUMDROP_GRAVITY_SCALE;
    }

    public float supplySurfaceToothpickBreakForce()
    {
        return SURFACE_TOOTHPICK_BREAK_FORCE;
    }

    /**
     * addSurfaceToothpick computes this same product itself from supplySurfaceToothpickBreakForce,
     * so overriding only this method does not change the joint forces set there.
     */
    public float supplySurfaceToothpickStressDisplayForce()
    {
        return supplySurfaceToothpickBreakForce()*SURFACE_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT;
    }

    public float supplySurfaceToothpickCostPerUnit()
    {
        return SURFACE_TOOTHPICK_COST_PER_UNIT;
    }

    /**
     * Applied to both the starting force and the maximum force of any surface joint on an anchor
     * gumdrop.
     */
    public float supplySurfaceAnchorBreakForceMultiplier()
    {
        return GUMDROP_ANCHOR_SURFACE_BREAK_FORCE_MULTIPLIER;
    }

    public float supplySupportToothpickBreakForce()
    {
        return SUPPORT_TOOTHPICK_BREAK_FORCE;
    }

    public float supplySupportToothpickStressDisplayForce()
    {
        return supplySupportToothpickBreakForce()*SUPPORT_TOOTHPICK_MINIMUM_STRESS_DISPLAY_PERCENT;
    }

    public float supplySupportToothpickLengthStressThreshold()
    {
        return SUPPORT_TOOTHPICK_LENGTH_STRESS_THRESHOLD;
    }

    public float supplySupportToothpickCostPerUnit()
    {
        return SUPPORT_TOOTHPICK_COST_PER_UNIT;
    }

    public float supplySupportAnchorBreakForceMultiplier()
    {
        return GUMDROP_ANCHOR_SUPPORT_BREAK_FORCE_MULTIPLIER;
    }

    /**
     * The three mask suppliers return the constants above unchanged; a subclass can override them
     * to change which categories collide.
     */
    public int supplyToothpickCollisionMask()
    {
        return TOOTHPICK_COLLISION_MASK;
    }

    public int supplyBrokenToothpickCollisionMask()
    {
        return BROKEN_TOOTHPICK_COLLISION_MASK;
    }

    public int supplyGumdropCollisionMask()
    {
        return GUMDROP_COLLISION_MASK;
    }
}
