/*
 * Builds a delivery truck as one cab body plus wheels, trailers and distance joints, placed from
 * the front-bottom point of the truck. The constructor draws ids from the generator, lays out
 * every piece's drawable and component object in world pixels, and records the counts and id
 * arrays. b2Create hands those counts and ids to GumdropBridgeGameWorld, which builds the physics
 * bodies. b2Destroy removes them through the same world by the cab id. reset cascades to every
 * trailer and wheel, and the bounds check looks only at the cab and trailer centers. b2Create and
 * b2Destroy must alternate, starting from the destroyed state.
 */
package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcgeneral.FCIdGenerator;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.fcphysics2d.drawable.FCPhysicsBodyDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCCircleComponentObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCDistanceJointObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCRectBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCRectComponentObject;

public class DeliveryTruck extends FCRectBodyObject{
	/**
	 * Passed to the world in b2Create together with the collision category and mask.
	 */
	protected static final float TRUCK_GRAVITY_SCALE = 0.2f;
	protected static final float TRUCK_DENSITY = 2.75f, WHEEL_DENSITY = 2.75f;

	/**
	 * In world pixels. The cab's bottom sits TRUCK_CAB_ELEVATION above truckFrontY, and that gap
	 * is where the wheels are drawn.
	 */
	protected static final int TRUCK_CAB_WIDTH = 374, TRUCK_CAB_HEIGHT = 118,
	TRUCK_CAB_ELEVATION = 24;
	protected static final float TRUCK_SCALE_FACTOR = 0.1298492f;
	/**
	 * TRUCK_WHEEL_RADIUS is Math.round(24.0f) = 24, so wheel centers placed at truckFrontY-24 rest
	 * their bottoms exactly on truckFrontY.
	 */
	protected static final int TRUCK_WHEEL_WIDTH = 48,
	TRUCK_WHEEL_HEIGHT = 48, TRUCK_WHEEL_RADIUS = Math.round(TRUCK_WHEEL_WIDTH*0.5f);
	/**
	 * Indices 0 to 3 hold the cab's rear, left king, right king and front wheels. Trailer i owns
	 * indices 4+2i (left) and 5+2i (right).
	 */
	protected FCBodyObject[] m_wheels;
	protected FCBodyObject[] m_trailers;
	/**
	 * One distance joint per trailer. Joint 0 ties the cab to trailer 0, and joint i ties trailer
	 * i-1 to trailer i.
	 */
	protected FCJointObject[] m_joints;
	protected float m_truckSpeed;
	protected int m_numWheels, m_numTrailers, m_numJoints;
	protected int[] m_wheelIds;
	protected int[] m_trailerIds;
	protected int[] m_jointIds;
	protected Bitmap m_wheelBitmap, m_secondaryTrailerBitmap;

	public DeliveryTruck(FCIdGenerator idGenerator,
			int truckFrontX, int truckFrontY,
			int numTrailers, float truckSpeed, Context resourceContext){
		// Passes the cab's center, not its corner. For truckFrontX=1000 and truckFrontY=500 that
		// is x = 1000-187 = 813 and y = 500-24-59 = 417.
		super(idGenerator.getNextId(),
				2,
				GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_CAB,
				Math.round(truckFrontX-(TRUCK_CAB_WIDTH*0.5f)),
				Math.round(truckFrontY-TRUCK_CAB_ELEVATION-(TRUCK_CAB_HEIGHT*0.5f)),
				0f,
				Math.round(TRUCK_CAB_WIDTH),
				Math.round(TRUCK_CAB_HEIGHT), true, TRUCK_DENSITY,
				0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK, null);

		// Kept so b2Create can hand it to the world after the bodies exist.
		m_truckSpeed = truckSpeed;
		// The wheel count works out to 4 plus 2 per trailer. For example, 2 trailers give 8 wheels
		// and 0 trailers give 4.
		m_numTrailers = numTrailers;
		//We only have to figure out wheels from the trailers.
		if(0 == m_numTrailers){
			//Default wheels if none
			m_numWheels = 4;
		}else
			m_numWheels = (m_numTrailers*2)+4;
		//Distance joint connections.
		m_numJoints = m_numTrailers;
		// Ids are taken from the generator in a fixed order: the cab first, then all wheels,
		// trailers and joints. b2Create passes these same arrays to the world.
		m_wheelIds = new int[m_numWheels];
		m_trailerIds = new int[m_numTrailers];
		m_jointIds = new int[m_numJoints];
		//Generate ids
		//Wheels
		for(int iWheel=0; iWheel<m_numWheels; ++iWheel)
			m_wheelIds[iWheel] = idGenerator.getNextId();
		//Trailers
		for(int iTrailer=0; iTrailer<m_numTrailers; ++iTrailer)
			m_trailerIds[iTrailer] = idGenerator.getNextId();
		//Joints
		for(int iJoint=0; iJoint<m_numJoints; ++iJoint)
			m_jointIds[iJoint] = idGenerator.getNextId();
		// Filled by index below. A trailer's wheels and joint are created in the same loop pass as
		// the trailer itself.
		m_trailers = new FCBodyObject[m_numTrailers];
		m_wheels = new FCBodyObject[m_numWheels];
		m_joints = new FCJointObject[m_numJoints];

		//Main body
		Bitmap mainBody = FCUtility.readBitmapFromResourceId(resourceContext, R.drawable.truck_cab_with_trailer);
		BitmapDrawable drawable = new BitmapDrawable(mainBody);
		// Spans the cab's full width to the left of truckFrontX, and vertically from
		// truckFrontY-142 to truckFrontY-24. This is the same box as the physics center computed
		// in the super call.
		drawable.setBounds(
				Math.round(truckFrontX-TRUCK_CAB_WIDTH), Math.round(truckFrontY-TRUCK_CAB_ELEVATION-TRUCK_CAB_HEIGHT),
				truckFrontX, truckFrontY-TRUCK_CAB_ELEVATION);
		m_drawable = new FCPhysicsBodyDrawable2D(m_id,drawable);
		//Wheels
		int wheelWorldY = Math.round(truckFrontY-TRUCK_WHEEL_RADIUS);
		// Fixed offsets to the left of truckFrontX for the four cab wheels. They are rounded once
		// here and reused for both the drawables and the circle bodies.
		int wheelRearX = Math.round(truckFrontX-35.157707f);
		int wheelLKingX = Math.round(truckFrontX-187.86438f);
		int wheelRKingX = Math.round(truckFrontX-240.65393f);
		int wheelFrontX = Math.round(truckFrontX-338.9064f);
		//Load the main wheel bitmap resource
		m_wheelBitmap = FCUtility.readBitmapFromResourceId(resourceContext, R.drawable.truck_wheel);
		//Since they have different x-values, create separate bitmap drawables
		BitmapDrawable rearWheelDrawable = new BitmapDrawable(m_wheelBitmap);
		// Each wheel gets its own BitmapDrawable around the shared bitmap, because each one needs
		// its own bounds.
		BitmapDrawable leftKingWheelDrawable = new BitmapDrawable(m_wheelBitmap);
		BitmapDrawable rightKingWheelDrawable = new BitmapDrawable(m_wheelBitmap);
		BitmapDrawable frontWheelDrawable = new BitmapDrawable(m_wheelBitmap);
		rearWheelDrawable.setBounds(
				wheelRearX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
				wheelRearX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);
		leftKingWheelDrawable.setBounds(
				wheelLKingX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
				wheelLKingX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);
		rightKingWheelDrawable.setBounds(
				wheelRKingX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
				wheelRKingX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);
		frontWheelDrawable.setBounds(
				wheelFrontX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
				wheelFrontX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);

		//Create drawables and set wheel locations
		m_wheels[0] = new FCCircleComponentObject(m_wheelIds[0],
				2,
				GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
				wheelRearX, wheelWorldY, 0f,
				TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
				new FCPhysicsBodyDrawable2D(m_wheelIds[0], rearWheelDrawable));
		// Same arguments as wheel 0 apart from id, x and drawable. The four cab wheels differ only
		// in position.
		m_wheels[1] = new FCCircleComponentObject(m_wheelIds[1],
				2,
				GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
				wheelLKingX, wheelWorldY, 0f,
				TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
				new FCPhysicsBodyDrawable2D(m_wheelIds[1], leftKingWheelDrawable));
		m_wheels[2] = new FCCircleComponentObject(m_wheelIds[2],
				2,
				GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
				wheelRKingX, wheelWorldY, 0f,
				TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
				new FCPhysicsBodyDrawable2D(m_wheelIds[2], rightKingWheelDrawable));
		m_wheels[3] = new FCCircleComponentObject(m_wheelIds[3],
				2,
				GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
				wheelFrontX, wheelWorldY, 0f,
				TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
				new FCPhysicsBodyDrawable2D(m_wheelIds[3], frontWheelDrawable));

		//Trailers (Trailer height and width aren't exact, the wheels
		//are where it really matters)
		int trailerGap = Math.round(12.98492f);
		// The rounded sizes are 237 by 107, with a gap of 13. The halves round up to 119 and 54,
		// so the center computed from the left edge lands one pixel past the exact middle.
		int trailerWidth = Math.round(237.23448f);
		int trailerHeight = Math.round(107.12559f);
		int halfTrailerWidth = Math.round(trailerWidth * 0.5f),
		halfTrailerHeight = Math.round(trailerHeight * 0.5f);
		// The cab's width as used for trailer spacing, 123, which is narrower than the 374 physics
		// cab box.
		int cabWidth = Math.round(123.32531f);
		int supportBarElevation = Math.round(34.150337f);

		//Trailers
		if(m_numTrailers > 0){
			/*x, y are bottom right coordinates.
			 * Each trailer is placed to the left of the previous one,
			 * separated by the trailer gap.*/
			int trailerRight = truckFrontX-cabWidth-trailerGap;
			// Trailers sit 34 px above truckFrontY, higher than the cab's 24 px elevation.
			int trailerBottom = truckFrontY-supportBarElevation;
			int trailerLeft = trailerRight-(trailerWidth);
			int trailerTop = trailerBottom-trailerHeight;
			//Drawables
			//Trailers
			Bitmap trailerBitmap = FCUtility.readBitmapFromResourceId(resourceContext, R.drawable.truck_trailer_secondary);

			// trailerRight moves left by gap+width before each trailer is placed. With
			// truckFrontX=1000 it starts at 864, so trailer 0 spans 377 to 614 and trailer 1 spans
			// 127 to 364.
			for(int iTrailer=0; iTrailer<m_numTrailers; ++iTrailer){
				//Move the trailer left value to the left for next-trailer
				trailerRight += (-trailerGap-trailerWidth);
				trailerLeft = trailerRight-trailerWidth;
				BitmapDrawable trailerDrawable = new BitmapDrawable(trailerBitmap);
				trailerDrawable.setBounds(trailerLeft, trailerTop, trailerRight, trailerBottom);
				// Built from the top-left corner plus the rounded half sizes. For trailer 0 above,
				// the center is (496, truckFrontY-87).
				m_trailers[iTrailer] = new FCRectComponentObject(m_trailerIds[iTrailer],
						2,
						GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
						GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_TRAILER,
						trailerLeft+halfTrailerWidth, trailerTop+halfTrailerHeight,
						0f, trailerWidth, trailerHeight, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
						new FCPhysicsBodyDrawable2D(m_trailerIds[iTrailer], trailerDrawable));
				// Each trailer wheel is inset 32 px from its trailer edge and shares the cab
				// wheels' y.
				int trailerLeftWheelX = trailerLeft+Math.round(32.4623f);
				int trailerRightWheelX = trailerRight-Math.round(32.4623f);
				//Trailer wheels
				BitmapDrawable trailerLeftWheelDrawable = new BitmapDrawable(m_wheelBitmap);
				BitmapDrawable trailerRightWheelDrawable = new BitmapDrawable(m_wheelBitmap);
				//Rearrange the bounds
				trailerLeftWheelDrawable.setBounds(
						trailerLeftWheelX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
						trailerLeftWheelX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);
				trailerRightWheelDrawable.setBounds(
						trailerRightWheelX-TRUCK_WHEEL_RADIUS, wheelWorldY-TRUCK_WHEEL_RADIUS,
						trailerRightWheelX+TRUCK_WHEEL_RADIUS, wheelWorldY+TRUCK_WHEEL_RADIUS);
				// Trailer wheels start after the four cab wheels. Trailer 1 uses indices 6 and 7,
				// which stay inside the (n*2)+4 sized arrays.
				int trailerLeftWheelIndex = 4+(iTrailer*2);
				int trailerRightWheelIndex = 4+(iTrailer*2)+1;
				m_wheels[trailerLeftWheelIndex] = new FCCircleComponentObject(m_wheelIds[trailerLeftWheelIndex],
						2,
						GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
						GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
						trailerLeftWheelX, wheelWorldY,	0f, TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
						new FCPhysicsBodyDrawable2D(m_wheelIds[trailerLeftWheelIndex], trailerLeftWheelDrawable));
				m_wheels[trailerRightWheelIndex] = new FCCircleComponentObject(m_wheelIds[trailerRightWheelIndex],
						2,
						GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
						GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL,
						trailerRightWheelX, wheelWorldY,	0f,
						TRUCK_WHEEL_RADIUS, true, 0f, 0f, 0f, 0f, 0f, true, 1f, GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK, GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK,
						new FCPhysicsBodyDrawable2D(m_wheelIds[trailerRightWheelIndex], trailerRightWheelDrawable));

				//Distance joints - at 0 connect the main body with a joint, every other
				//one connect with a joint to the previous trailer in line.
				float jointY = trailerBottom-12.98492f;
				// The first anchor lies trailerGap to the right of this trailer, on the body ahead
				// of it. The second lies on this trailer's right edge, so each joint spans exactly
				// one gap. For trailer 0 above, that is x=627 on the cab and x=614 on the trailer,
				// both at truckFrontY-46.98492.
				float trailerJointLeftX = trailerRight+trailerGap;
				float trailerJointRightX = trailerRight;
				// The first trailer hangs off this cab object. Later ones chain to the trailer
				// created just before, which the loop order guarantees already exists.
				if(iTrailer == 0){
					m_joints[iTrailer] = new FCDistanceJointObject(m_jointIds[iTrailer],
							GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
							GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_DISTANCE_JOINT, this, m_trailers[iTrailer],
							trailerJointLeftX, jointY, trailerJointRightX, jointY, true, true, 0f,
							false, null);
				}else{
					m_joints[iTrailer] = new FCDistanceJointObject(m_jointIds[iTrailer],
							GumdropBridgeGameWorld.PIECE_TYPE_DELIVERY_TRUCK,
							GumdropBridgeGameWorld.PIECE_SUBTYPE_DELIVERY_TRUCK_DISTANCE_JOINT, m_trailers[iTrailer-1], m_trailers[iTrailer],
							trailerJointLeftX, jointY, trailerJointRightX, jointY, true, true, 0f, false, null);
				}
			}
		}
	}
	//When this object is supposed to be reset in a fixture's
	//user data, we override so we can individually reset
	//the wheels as well.
	@Override
	public void reset(FCPhysicsWorld2D gameWorld){
		// The cab resets first, then each trailer and each wheel, using the counts recorded at
		// construction.
		super.reset(gameWorld);
		//Reset individual pieces
		for(int iTrailer=0; iTrailer<m_numTrailers; ++iTrailer){
			m_trailers[iTrailer].reset(gameWorld);
		}
		for(int iWheel=0; iWheel<m_numWheels; ++iWheel)
			m_wheels[iWheel].reset(gameWorld);
	}
	//Check to see that all the pieces are within the world bounds.
	public boolean isBodyWithinWorldBounds(int worldWidth, int worldHeight){
		//Check main body
		if(m_centerX < 0 || m_centerX > worldWidth || m_centerY < 0 || m_centerY > worldHeight)
			return false;
		//Check trailers
		for(int iTrailer=0; iTrailer<m_numTrailers; ++iTrailer){
			//Check their centerX, centerY
			int trailerX = m_trailers[iTrailer].m_centerX;
			int trailerY = m_trailers[iTrailer].m_centerY;
			// A trailer that strays outside the world fails the check even when the cab is inside.
			// The comparisons are inclusive, so a center exactly on 0 or the world size passes.
			if(trailerX < 0 || trailerX > worldWidth || trailerY < 0 || trailerY > worldHeight)
				return false;
		}
		//Can't really check wheels and is an okay approximation
		return true;
	}
	@Override
	public void b2Create(FCPhysicsWorld2D gameWorld){
		// Creating twice without a destroy in between throws, so calls must alternate with
		// b2Destroy.
		if(!m_isDestroyed)
			throw new FCException("b2Create called on non-destroyed object <"+this+">");
		// A world of any other type fails this cast, since the truck's bodies are built by
		// GumdropBridgeGameWorld methods.
		GumdropBridgeGameWorld gdbGameWorld = (GumdropBridgeGameWorld)gameWorld;
		gdbGameWorld.b2AddDeliveryTruck(m_id,
				m_numWheels, m_wheelIds,
				m_numTrailers, m_trailerIds,
				m_numJoints, m_jointIds,
				TRUCK_CAB_WIDTH,
				m_b2CenterX, m_b2CenterY, TRUCK_DENSITY, WHEEL_DENSITY,
				TRUCK_GRAVITY_SCALE,
				GumdropBridgeGameWorld.COLLISION_CATEGORY_DELIVERY_TRUCK,
				GumdropBridgeGameWorld.DELIVERY_TRUCK_COLLISION_MASK);
		// Applied after the add call and keyed by the same cab id.
		gdbGameWorld.b2SetDeliveryTruckSpeed(m_id, m_truckSpeed);
		m_isDestroyed = false;
	}
	//Destroy all pieces
	@Override
	public void b2Destroy(FCPhysicsWorld2D gameWorld){
		// Mirrors b2Create: destroying an already destroyed truck throws.
		if(m_isDestroyed)
			throw new FCException("b2Destroy called on destroyed object <"+this+">");
		GumdropBridgeGameWorld gdbGameWorld = (GumdropBridgeGameWorld)gameWorld;
		gdbGameWorld.b2DestroyDeliveryTruck(m_id);
		// Set only after the world call returns, so if that call throws, the flag stays false.
		m_isDestroyed = true;
	}
}
