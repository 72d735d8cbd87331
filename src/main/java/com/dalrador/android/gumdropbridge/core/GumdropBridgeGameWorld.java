/*
 * Loads one level's JSON into a physics world run by a native library, and then runs that level
 * each frame. onWorldDataLoaded renders terrain into a background image and places gumdrops,
 * coins, three kinds of power-up and the delivery truck, each with a matching native body. Every
 * native call goes through a b2 wrapper that holds m_box2DLock. Native code reports collisions
 * back through the jniCallback methods. updateWorldState pauses on joint breaks, pans the camera
 * after the truck, tracks the truck entering and leaving the world and honks, then handles the
 * pickups queued by callbacks after the base world has been updated.
 */
package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.dalrador.android.fcgeneral.FCImageCreator;
import com.dalrador.android.fcgeneral.FCJSONObject;
import com.dalrador.android.fcgeneral.FCPath;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.FCPhysicsActivity2D;
import com.dalrador.android.fcphysics2d.FCPhysicsViewport2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCPendingBrokenJoint;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropcore.GumdropGameWorld;
import com.dalrador.android.gumdropcore.ResourceCounter;
import com.dalrador.android.gumdropcore.SupportToothpick;
import com.dalrador.android.gumdropcore.SupportToothpickDrawable;
import com.dalrador.android.gumdropcore.SurfaceToothpickDrawable;
import com.dalrador.android.gumdropcore.SurfaceToothpickJointObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared gumdrop world with level-specific pickups, the delivery truck and the camera
 * and sound logic that follow the truck.
 */
public class GumdropBridgeGameWorld extends GumdropGameWorld {

	static {
		// The library has to be loaded before the native controller is initialised, because a
		// native method can only be linked once its library is in the process.
		System.loadLibrary("gumdropbridge");
		jniInitializeController();
	}

	/**
	 * These instance natives are reached in this class only through the b2 wrappers below, which
	 * serialise them on m_box2DLock.
	 */
	public native void jniAddPickUp(int id, int b2PieceType, int b2PieceSubtype, int worldCenterX, int worldCenterY, float radius, int collisionCategory, int collisionMask);
	public native void jniAddDeliveryTruck(int id, int numWheels, int[] wheelIds, int numTrailers, int[] trailerIds, int numJoints, int[] jointIds, int cabWidth, int centerX, int centerY, float truckDensity, float wheelDensity, float truckGravityScale, int collisionCategory, int collisionMask);
	public native void jniDestroyDeliveryTruck(int id);
	public native float jniGetDeliveryTruckSpeed(int id);
	public native void jniSetDeliveryTruckSpeed(int id, float truckSpeed);
	public native void jniScaleDeliveryTruckDensity(int id, float densityScaleFactor);
	public native void jniJumpDeliveryTruck(int id, float jumpVelocityX, float jumpVelocityY);
	public native float jniGetDeliveryTruckVelocityX(int id);
	public native float jniGetDeliveryTruckVelocityY(int id);
	public native boolean jniIsDeliveryTruckPastPoint(int id, float pointX, float pointY);

	public static native void jniInitializeController();
	public static native void jniDestroyController();

	/**
	 * Every wrapper below follows this pattern: it holds m_box2DLock for the length of the native
	 * call, so two threads that both use the lock never touch the native world at the same time.
	 */
	public void b2AddPickUp(int id, int b2PieceType, int b2PieceSubtype, int worldCenterX, int worldCenterY, float radius, int collisionCategory, int collisionMask) {
		synchronized (m_box2DLock) {
			jniAddPickUp(id, b2PieceType, b2PieceSubtype, worldCenterX, worldCenterY, radius, collisionCategory, collisionMask);
		}
	}

	/**
	 * Each id array travels with its count argument, so wheelIds goes with numWheels, trailerIds
	 * with numTrailers and jointIds with numJoints.
	 */
	public void b2AddDeliveryTruck(int id, int numWheels, int[] wheelIds, int numTrailers, int[] trailerIds, int numJoints, int[] jointIds, int cabWidth, int centerX, int centerY, float truckDensity, float wheelDensity, float truckGravityScale, int collisionCategory, int collisionMask) {
		synchronized (m_box2DLock) {
			jniAddDeliveryTruck(id, numWheels, wheelIds, numTrailers, trailerIds, numJoints, jointIds, cabWidth, centerX, centerY, truckDensity, wheelDensity, truckGravityScale, collisionCategory, collisionMask);
		}
	}

	public void b2DestroyDeliveryTruck(int id) {
		synchronized (m_box2DLock) {
			jniDestroyDeliveryTruck(id);
		}
	}

	/**
	 * Getters return from inside the synchronized block, so the value is read while the lock is
	 * held.
	 */
	public float b2GetDeliveryTruckSpeed(int id) {
		synchronized (m_box2DLock) {
			return jniGetDeliveryTruckSpeed(id);
		}
	}

	public void b2SetDeliveryTruckSpeed(int id, float truckSpeed) {
		synchronized (m_box2DLock) {
			jniSetDeliveryTruckSpeed(id, truckSpeed);
		}
	}

	public void b2ScaleDeliveryTruckDensity(int id, float densityScaleFactor) {
		synchronized (m_box2DLock) {
			jniScaleDeliveryTruckDensity(id, densityScaleFactor);
		}
	}

	public void b2JumpDeliveryTruck(int id, float jumpVelocityX, float jumpVelocityY) {
		synchronized (m_box2DLock) {
			jniJumpDeliveryTruck(id, jumpVelocityX, jumpVelocityY);
		}
	}

	public float b2GetDeliveryTruckVelocityX(int id) {
		synchronized (m_box2DLock) {
			return jniGetDeliveryTruckVelocityX(id);
		}
	}

	public float b2GetDeliveryTruckVelocityY(int id) {
		synchronized (m_box2DLock) {
			return jniGetDeliveryTruckVelocityY(id);
		}
	}

	/**
	 * isTruckPastEndZone uses this with the level's end-zone point.
	 */
	public boolean b2IsDeliveryTruckPastPoint(int id, float pointX, float pointY) {
		synchronized (m_box2DLock) {
			return jniIsDeliveryTruckPastPoint(id, pointX, pointY);
		}
	}

	// Static Consts
	public static final int PICKUP_COLLISION_MASK = 0x00000040;
	/**
	 * The truck's category has the same value as PICKUP_COLLISION_MASK, so the pickups' mask
	 * contains exactly the truck's category.
	 */
	public static final int COLLISION_CATEGORY_DELIVERY_TRUCK = 0x00000040;
	public static final int DELIVERY_TRUCK_COLLISION_MASK = 0x000000D3;
	/**
	 * Draw layer indices must stay below the 8 layers that supplyNumDrawableLayers reports.
	 */
	public static final int PICKUP_DRAW_LAYER = 1;
	public static final int DELIVERY_TRUCK_CAB_DRAW_LAYER = 7;
	public static final int DELIVERY_TRUCK_WHEEL_DRAW_LAYER = 6;
	/**
	 * A type and subtype pair identifies a native body. onPickUpCollected branches on types 21 and
	 * 22, and onPowerUpCollected branches on subtypes 1 to 3.
	 */
	public static final int PIECE_TYPE_DELIVERY_TRUCK = 20;
	public static final int PIECE_SUBTYPE_DELIVERY_TRUCK_CAB = 1;
	public static final int PIECE_SUBTYPE_DELIVERY_TRUCK_WHEEL = 2;
	public static final int PIECE_SUBTYPE_DELIVERY_TRUCK_TRAILER = 3;
	public static final int PIECE_SUBTYPE_DELIVERY_TRUCK_WELD_JOINT = 4;
	public static final int PIECE_SUBTYPE_DELIVERY_TRUCK_DISTANCE_JOINT = 5;
	public static final int PIECE_TYPE_COIN = 21;
	public static final int COLLISION_CATEGORY_PICKUP = 0x00000080;

	public static final int PIECE_TYPE_POWER_UP = 22;
	public static final int PIECE_SUBTYPE_POWER_UP_SPEED = 1;
	public static final int PIECE_SUBTYPE_POWER_UP_WEIGHT = 2;
	public static final int PIECE_SUBTYPE_POWER_UP_JUMP = 3;

	/**
	 * These are fractions of the viewport's world size. With 0.2, the auto-pan rect is 20% of the
	 * viewport's width and height. They apply when the level properties omit autoPanRectSizeX or
	 * autoPanRectSizeY.
	 */
	public static final float AUTO_PAN_DEFAULT_RECT_SIZE_X = 0.2f;
	public static final float AUTO_PAN_DEFAULT_RECT_SIZE_Y = 0.2f;

	/**
	 * Vertical velocities for the honk. Falling faster than -1.5 honks once, and the truck must
	 * rise above -0.5 before it can honk again. The gap between the two stops repeated honks near
	 * one threshold.
	 */
	public static final float HONK_VELOCITY = -1.5f;
	public static final float HONK_RESET_VELOCITY = -0.5f;

	/**
	 * A ground hit must have an impulse strictly above this value to make a sound.
	 */
	public static final float COLLISION_SOUND_MINIMUM_IMPULSE = 15.0f;

	// Member vars
	protected static String getLevelFileName(int levelId) { return "level_" + levelId; }
	/**
	 * Filled by jniCallback_pickupCollected and drained at the end of each running
	 * updateWorldState. It is created fresh as the last step of onWorldDataLoaded.
	 */
	protected ArrayList<PickUp> m_pickupQueue;
	public Bitmap m_gumdropBitmap;
	public Bitmap m_coinBitmap;
	public Bitmap m_weightBitmap;
	public DeliveryTruck m_deliveryTruck;
	/**
	 * areAllCoinsCollected compares these two for equality. m_numCoinsCollected goes back to 0 on
	 * load and on each physics reset.
	 */
	public int m_numTotalCoins;
	public int m_numCoinsCollected;
	public Point m_endZone;
	public int m_levelId;
	/**
	 * A rect in world units that the truck's center is kept inside by panning. It is positioned by
	 * resetAutoPan and moved by updateAutoPan.
	 */
	public RectF m_autoPanRect;
	public float m_autoPanRectSizeX, m_autoPanRectSizeY;
	public boolean m_autoPanEngaged;
	public boolean m_autoPanPassedLeftX;
	public boolean m_isLocked;
	public GumdropBridgeSoundManager m_soundManager;
	/**
	 * Set when a joint break pauses the simulation, so the same break doesn't pause it again, and
	 * cleared when the simulation runs again.
	 */
	public boolean m_pausedOnBreak;
	public boolean m_truckEnteredWorld;
	public boolean m_truckExitedWorld; // flag set after onTruckExitedWorld() to prevent multiple calls
	/**
	 * Latched once the truck falls faster than HONK_VELOCITY. It is released above
	 * HONK_RESET_VELOCITY.
	 */
	public boolean m_passedHonkVelocity;

	// Builds the world from the JSON data file for the given game level id.
	public GumdropBridgeGameWorld(FCPhysicsActivity2D p_physicsActivity, GumdropBridgeSoundManager p_soundManager, int p_levelId) {
		// The base world is given the level's file name, for example "level_3" for level id 3.
		super(p_physicsActivity, getLevelFileName(p_levelId));

		m_soundManager = p_soundManager;
		m_levelId = p_levelId;
		m_isLocked = false;
		// Created here as an empty rect so that resetAutoPan and updateAutoPan can change this one
		// object in place with set and offset.
		m_autoPanRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f); // will be set in resetAutoPan()
	}

	/**
	 * getJSONObject, getDouble and getString throw JSONException when a key is missing. Each layer
	 * and property read here is therefore required, except the two auto-pan sizes, which are
	 * checked with has(), and terrainType, which is caught below.
	 */
	@Override
	protected void onWorldDataLoaded(FCPhysicsActivity2D p_physicsActivity, FCJSONObject p_worldJSONObject) throws JSONException {
		super.onWorldDataLoaded(p_physicsActivity, p_worldJSONObject);

		JSONObject docJSONObject = p_worldJSONObject.getJSONObject("document");
		JSONObject docPropertiesJSONObject = docJSONObject.getJSONObject("properties");
		JSONObject layersJSONObject = p_worldJSONObject.getJSONObject("layers");
		JSONObject gumdropLayersJSONObject = layersJSONObject.getJSONObject("anchors");
		JSONObject coinLayersJSONObject = layersJSONObject.getJSONObject("coinpickups");
		JSONObject speedLayersJSONObject = layersJSONObject.getJSONObject("speedpickups");
		JSONObject weightLayersJSONObject = layersJSONObject.getJSONObject("weightpickups");
		JSONObject jumpLayersJSONObject = layersJSONObject.getJSONObject("jumppickups");
		JSONObject boundaryLayersJSONObject = layersJSONObject.getJSONObject("boundaries");
		JSONObject backgroundLayersJSONObject = layersJSONObject.getJSONObject("background");
		JSONObject terrainJSONObject = boundaryLayersJSONObject.getJSONObject("terrain");
		JSONObject truckLayersJSONObject = layersJSONObject.getJSONObject("truck").getJSONObject("truck");
		JSONObject endZoneLayersJSONObject = layersJSONObject.getJSONObject("endzone").getJSONObject("endzone");

		// These fill fields that belong to the base world, so the limits and the starting
		// resources come from each level file.
		m_maxSurfaceToothpickLength = (float) docPropertiesJSONObject.getDouble("maxSurfaceToothpickLength");
		m_maxSupportToothpickLength = (float) docPropertiesJSONObject.getDouble("maxSupportToothpickLength");
		m_resourceCounter = new ResourceCounter((float) docPropertiesJSONObject.getDouble("startingResources"));
		// Math.round rounds the end-zone coordinates to the nearest unit, so x 1234.6 becomes
		// 1235.
		m_endZone = new Point((int) Math.round(endZoneLayersJSONObject.getDouble("x")), (int) Math.round(endZoneLayersJSONObject.getDouble("y")));
		m_numCoinsCollected = 0;
		if (docPropertiesJSONObject.has("autoPanRectSizeX")) {
			m_autoPanRectSizeX = (float) docPropertiesJSONObject.getDouble("autoPanRectSizeX");
		}
		else {
			m_autoPanRectSizeX = AUTO_PAN_DEFAULT_RECT_SIZE_X;
		}
		if (docPropertiesJSONObject.has("autoPanRectSizeY")) {
			m_autoPanRectSizeY = (float) docPropertiesJSONObject.getDouble("autoPanRectSizeY");
		}
		else {
			m_autoPanRectSizeY = AUTO_PAN_DEFAULT_RECT_SIZE_Y;
		}

		// The casts mean this world only works with a GumdropBridgeGameActivity. Any other
		// activity throws ClassCastException.
		m_gumdropBitmap = ((GumdropBridgeGameActivity) p_physicsActivity).getGumdropBitmap();
		m_coinBitmap = ((GumdropBridgeGameActivity) p_physicsActivity).getCoinBitmap();
		m_weightBitmap = ((GumdropBridgeGameActivity) p_physicsActivity).getWeightBitmap();

		// Set up the image creator to tile in the background
		FCImageCreator imageCreator = new FCImageCreator();
		// The background image has the same size as the world, so world coordinates map straight
		// onto its pixels.
		imageCreator.createNewImage(m_worldWidth, m_worldHeight, false);
		addJSONBackgroundLayerToImageCreator(p_physicsActivity, backgroundLayersJSONObject, imageCreator, 3840, 1280, 256, 256);

		// The terrain path does two jobs. Its region is stored first, because drawTerrain tiles
		// into m_terrainRegion, and the path itself is then stroked as the terrain outline.
		FCPath surfacePath = getPathFromJSONElement(terrainJSONObject);
		m_terrainRegion = getRegionFromPath(surfacePath);

		// Draw the tiled terrain into the image
		String terrainString = "red_rock";
		// The catch takes any failure, including a missing key, and keeps the default. A name that
		// getTerrainId doesn't know gives -1, and then no terrain is drawn.
		try {
			terrainString = docPropertiesJSONObject.getString("terrainType").trim();
		}
		catch (Exception e) { /* Leave it as the default "red_rock" */ }
		int resourceId = getTerrainId(terrainString);
		drawTerrain(p_physicsActivity, imageCreator, surfacePath, resourceId);

		JSONArray gumdropLayersArray = FCUtility.getJSONArrayFromJSONObject(gumdropLayersJSONObject);
		JSONObject currGumdrop;
		// Every gumdrop anchor gets the same default radius. Only the center is read from the
		// file.
		for (int i = 0, len = gumdropLayersArray.length(); i < len; i++) {
			currGumdrop = (JSONObject) gumdropLayersArray.get(i);
			addGumdrop((float) currGumdrop.getDouble("cx"), (float) currGumdrop.getDouble("cy"), DEFAULT_GUMDROP_RADIUS, true);
		}

		JSONArray coinLayersArray = FCUtility.getJSONArrayFromJSONObject(coinLayersJSONObject);
		JSONObject currCoin;
		m_numTotalCoins = 0;
		// The counter goes up once per entry, so it ends equal to the coin array's length. That is
		// the target areAllCoinsCollected checks against.
		for (int i = 0, len = coinLayersArray.length(); i < len; i++) {
			m_numTotalCoins++;
			currCoin = (JSONObject) coinLayersArray.get(i);
			addCoin((int) Math.round(currCoin.getDouble("cx")), (int) Math.round(currCoin.getDouble("cy")), (float) currCoin.getDouble("radius"), p_physicsActivity);
		}

		JSONArray speedPowerUpLayersArray = FCUtility.getJSONArrayFromJSONObject(speedLayersJSONObject);
		JSONObject currPowerUp, propertiesJSONObject;
		// Each power-up entry carries its effect in a nested "properties" object, which is
		// required: speed, weightMultiplier, or velocityX and velocityY.
		for (int i = 0, len = speedPowerUpLayersArray.length(); i < len; i++) {
			currPowerUp = (JSONObject) speedPowerUpLayersArray.get(i);
			propertiesJSONObject = currPowerUp.getJSONObject("properties");
			addSpeedPowerUp((int) Math.round(currPowerUp.getDouble("cx")), (int) Math.round(currPowerUp.getDouble("cy")), (float) currPowerUp.getDouble("radius"), (float) propertiesJSONObject.getDouble("speed"), p_physicsActivity);
		}

		JSONArray weightPowerUpLayersArray = FCUtility.getJSONArrayFromJSONObject(weightLayersJSONObject);
		for (int i = 0, len = weightPowerUpLayersArray.length(); i < len; i++) {
			currPowerUp = (JSONObject) weightPowerUpLayersArray.get(i);
			propertiesJSONObject = currPowerUp.getJSONObject("properties");
			addWeightPowerUp((int) Math.round(currPowerUp.getDouble("cx")), (int) Math.round(currPowerUp.getDouble("cy")), (float) currPowerUp.getDouble("radius"), (float) propertiesJSONObject.getDouble("weightMultiplier"), p_physicsActivity);
		}

		JSONArray jumpPowerUpLayersArray = FCUtility.getJSONArrayFromJSONObject(jumpLayersJSONObject);
		for (int i = 0, len = jumpPowerUpLayersArray.length(); i < len; i++) {
			currPowerUp = (JSONObject) jumpPowerUpLayersArray.get(i);
			propertiesJSONObject = currPowerUp.getJSONObject("properties");
			addJumpPowerUp((int) Math.round(currPowerUp.getDouble("cx")), (int) Math.round(currPowerUp.getDouble("cy")), (float) currPowerUp.getDouble("radius"), (float) propertiesJSONObject.getDouble("velocityX"), (float) propertiesJSONObject.getDouble("velocityY"), p_physicsActivity);
		}

		// Add the delivery truck, positioned by the bottom-right corner of its rectangle
		int deliveryTruckBottomRightX = (int) Math.round(truckLayersJSONObject.getDouble("x") + truckLayersJSONObject.getDouble("width"));
		int deliveryTruckBottomRightY = (int) Math.round(truckLayersJSONObject.getDouble("y") + truckLayersJSONObject.getDouble("height"));
		JSONObject truckPropertiesJSONObject = truckLayersJSONObject.getJSONObject("properties");
		// Both values are stored as strings and parsed here. A value that isn't numeric throws
		// NumberFormatException instead of JSONException.
		int deliveryTruckNumTrailers = Integer.parseInt(truckPropertiesJSONObject.getString("numTrailers"));
		float deliveryTruckSpeed = Float.parseFloat(truckPropertiesJSONObject.getString("speed"));
		addDeliveryTruck(deliveryTruckNumTrailers, deliveryTruckSpeed, deliveryTruckBottomRightX, deliveryTruckBottomRightY, p_physicsActivity);

		// Keep the finished background image
		m_backgroundBitmap = imageCreator.getImage();

		m_pickupQueue = new ArrayList<PickUp>();
	}

	/**
	 * Centers the rect horizontally in the current viewport and vertically on the truck, so
	 * m_deliveryTruck must already exist. Example: a viewport 100 wide at x 50 with size 0.2 gives
	 * width 20 and left 50 + (100 - 20) / 2 = 90, right 110. A height of 60 gives 12, so with the
	 * truck at y 300 the rect spans 294 to 306.
	 */
	public void resetAutoPan(FCPhysicsViewport2D p_viewport) {
		m_autoPanEngaged = true;
		m_autoPanPassedLeftX = false;
		float viewportWorldWidth = p_viewport.getWorldWidth();
		float viewportWorldHeight = p_viewport.getWorldHeight();
		float viewportWorldPositionX = p_viewport.getWorldPositionX();
		float autoPanRectWidth = viewportWorldWidth * m_autoPanRectSizeX;
		float autoPanRectHeight = viewportWorldHeight * m_autoPanRectSizeY;
		float autoPanRectTopLeftX = viewportWorldPositionX + ((viewportWorldWidth - autoPanRectWidth) / 2.0f);
		float autoPanRectTopLeftY = m_deliveryTruck.m_centerY - (autoPanRectHeight / 2.0f);
		m_autoPanRect.set(autoPanRectTopLeftX, autoPanRectTopLeftY, autoPanRectTopLeftX + autoPanRectWidth, autoPanRectTopLeftY + autoPanRectHeight);
	}

	/**
	 * Moves the rect and the viewport by exactly how far the truck's center lies outside the rect.
	 * Example: with right at 110 and the truck at x 115, offsetX is 5 and the rect becomes 95 to
	 * 115.
	 */
	protected void updateAutoPan(FCPhysicsViewport2D p_viewport) {
		int truckX = m_deliveryTruck.m_centerX, truckY = m_deliveryTruck.m_centerY;
		RectF autoPanRect = m_autoPanRect;
		float offsetX = 0.0f, offsetY = 0.0f;

		// Set X panning after the rect actually shows relevance (truck passes the rect's left edge)
		if (!m_autoPanPassedLeftX && truckX > autoPanRect.left) {
			m_autoPanPassedLeftX = true;
		}
		if (m_autoPanPassedLeftX) {
			if (truckX > autoPanRect.right) {
				offsetX = truckX - autoPanRect.right;
			}
			else if (truckX < autoPanRect.left) {
				offsetX = truckX - autoPanRect.left;
			}
		}
		// Set Y panning all the time
		if (truckY > autoPanRect.bottom) {
			offsetY = truckY - autoPanRect.bottom;
		}
		else if (truckY < autoPanRect.top) {
			offsetY = truckY - autoPanRect.top;
		}
		// Pan the viewport and autoPanRect if the offset isn't 0, 0
		if (offsetX != 0.0f || offsetY != 0.0f) {
			m_autoPanRect.offset(offsetX, offsetY);
			// The viewport pans with the Y axis inverted
			p_viewport.panWorldUnits(offsetX, -offsetY);
		}
	}

	/**
	 * The native side decides what counts as "past" the end-zone point.
	 */
	public boolean isTruckPastEndZone() {
		return b2IsDeliveryTruckPastPoint(m_deliveryTruck.m_id, m_endZone.x, m_endZone.y);
	}

	public boolean areAllCoinsCollected() {
		return m_numCoinsCollected == m_numTotalCoins;
	}

	/**
	 * Winning needs both conditions: reaching the end zone alone isn't enough while any coin is
	 * left.
	 */
	public boolean isLevelComplete() {
		return (isTruckPastEndZone() && areAllCoinsCollected());
	}

	public boolean isBodyWithinWorldBounds(DeliveryTruck deliveryTruck) {
		return deliveryTruck.isBodyWithinWorldBounds(m_worldWidth, m_worldHeight);
	}

	/**
	 * Maps the three known terrain names to drawable resources. Anything else returns -1, which
	 * drawTerrain treats as "draw nothing".
	 */
	public int getTerrainId(String p_assetString) {
		if (p_assetString.equals("plain_grass")) {
			return R.drawable.plain_grass;
		}
		else if (p_assetString.equals("gray_rock")) {
			return R.drawable.gray_rock;
		}
		else if (p_assetString.equals("red_rock")) {
			return R.drawable.red_rock;
		}
		return -1;
	}

	/**
	 * Tiles the terrain texture over the terrain region, then strokes the outline with the paint
	 * that matches the same resource. The texture bitmap is recycled right after tiling because
	 * nothing here uses it again.
	 */
	public void drawTerrain(FCPhysicsActivity2D p_physicsActivity, FCImageCreator p_imageCreator, FCPath p_path, int resourceId) {
		if (-1 != resourceId) {
			Bitmap assetBitmap = FCUtility.readBitmapFromResourceId(p_physicsActivity, resourceId);
			p_imageCreator.tileRegion(assetBitmap, m_terrainRegion);
			assetBitmap.recycle();
			if (R.drawable.plain_grass == resourceId) {
				p_imageCreator.getCanvas().drawPath(p_path, getGrassPaint());
			}
			else if (R.drawable.gray_rock == resourceId) {
				p_imageCreator.getCanvas().drawPath(p_path, getGrayRockPaint());
			}
			else if (R.drawable.red_rock == resourceId) {
				p_imageCreator.getCanvas().drawPath(p_path, getRedRockPaint());
			}
		}
	}

	/**
	 * Each paint getter builds a new anti-aliased stroke paint 4 units wide, differing only in
	 * color.
	 */
	public Paint getGrassPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#346025"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		return paint;
	}

	public Paint getGrayRockPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#787374"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		return paint;
	}

	public Paint getRedRockPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#996633"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		return paint;
	}

	/**
	 * Eight layers give indices 0 to 7, which covers the pickup, wheel and cab layers 1, 6 and 7
	 * used here.
	 */
	@Override
	protected int supplyNumDrawableLayers() {
		return 8;
	}

	@Override
	public int supplyToothpickCollisionMask() {
		return 91;
	}

	/**
	 * Math.round rounds halves up, so a radius of 12.5 becomes 13. The object is registered under
	 * its new id before b2Create, so that jniCallback_pickupCollected can find it by id with
	 * getGameObject.
	 */
	public void addCoin(int centerX, int centerY, float radius, Context context) {
		// The radius is rounded and passed as the coin's radius.
		int roundedRadius = Math.round(radius);
		Coin newCoin = new Coin(m_idGenerator.getNextId(), centerX, centerY, roundedRadius, new BitmapDrawable(m_coinBitmap));
		addGameObject(newCoin);
		addDrawable(PICKUP_DRAW_LAYER, newCoin.m_drawable);
		newCoin.b2Create(this);
	}

	/**
	 * The speed stored here later replaces the truck's speed. It is not added to the current
	 * speed.
	 */
	public void addSpeedPowerUp(int centerX, int centerY, float radius, float truckSpeed, Context context) {
		int roundedRadius = Math.round(radius);
		SpeedPowerUp newSpeedPowerUp = new SpeedPowerUp(m_idGenerator.getNextId(), centerX, centerY, roundedRadius, truckSpeed);
		addGameObject(newSpeedPowerUp);
		addDrawable(PICKUP_DRAW_LAYER, newSpeedPowerUp.m_drawable);
		newSpeedPowerUp.b2Create(this);
	}

	/**
	 * The factor is passed to the native density scaling when the power-up is collected.
	 */
	public void addWeightPowerUp(int centerX, int centerY, float radius, float densityScaleFactor, Context context) {
		int roundedRadius = Math.round(radius);
		WeightPowerUp newWeightPowerUp = new WeightPowerUp(m_idGenerator.getNextId(), centerX, centerY, roundedRadius, densityScaleFactor, new BitmapDrawable(m_weightBitmap));
		addGameObject(newWeightPowerUp);
		addDrawable(PICKUP_DRAW_LAYER, newWeightPowerUp.m_drawable);
		newWeightPowerUp.b2Create(this);
	}

	/**
	 * The two velocities are stored for the native jump applied when this power-up is collected.
	 */
	public void addJumpPowerUp(int centerX, int centerY, float radius, float velocityX, float velocityY, Context context) {
		int roundedRadius = Math.round(radius);
		JumpPowerUp newJumpPowerUp = new JumpPowerUp(m_idGenerator.getNextId(), centerX, centerY, roundedRadius, velocityX, velocityY);
		addGameObject(newJumpPowerUp);
		addDrawable(PICKUP_DRAW_LAYER, newJumpPowerUp.m_drawable);
		newJumpPowerUp.b2Create(this);
	}

	/**
	 * The truck builds its own wheels, trailers and joints from the id generator. Each part is
	 * registered, the wheels on layer 6 and the cab and trailers on layer 7. Joints get no
	 * drawable. The native bodies are created only after every part is registered, and
	 * m_deliveryTruck is set last. The auto-pan, honk and power-up code all depend on that field.
	 */
	public void addDeliveryTruck(int numTrailers, float truckSpeed, int bottomRightX, int bottomRightY, Context context) {
		DeliveryTruck newDeliveryTruck = new DeliveryTruck(m_idGenerator, bottomRightX, bottomRightY, numTrailers, truckSpeed, context);
		addGameObject(newDeliveryTruck);
		addDrawable(DELIVERY_TRUCK_CAB_DRAW_LAYER, newDeliveryTruck.m_drawable);

		// Register the wheels, trailers and joints of the truck
		for (int i = 0; i < newDeliveryTruck.m_numWheels; i++) {
			addGameObject(newDeliveryTruck.m_wheels[i]);
			addDrawable(DELIVERY_TRUCK_WHEEL_DRAW_LAYER, newDeliveryTruck.m_wheels[i].m_drawable);
		}
		for (int i = 0; i < newDeliveryTruck.m_numTrailers; i++) {
			addGameObject(newDeliveryTruck.m_trailers[i]);
			addDrawable(DELIVERY_TRUCK_CAB_DRAW_LAYER, newDeliveryTruck.m_trailers[i].m_drawable);
		}
		for (int i = 0; i < newDeliveryTruck.m_numJoints; i++) {
			addGameObject(newDeliveryTruck.m_joints[i]);
		}

		newDeliveryTruck.b2Create(this);
		m_deliveryTruck = newDeliveryTruck;
	}

	// Called from native code when the truck hits the ground
	public void jniCallback_groundCollision(float impulse) {
		if (impulse > COLLISION_SOUND_MINIMUM_IMPULSE && m_soundManager.m_soundEnabled && isBodyWithinWorldBounds(m_deliveryTruck)) {
			// Play the groundCollision sound with a fixed volume
			m_soundManager.playGroundCollision(0.1f);
		}
	}

	// Called from native code; the pickup is queued and handled in updateWorldState()
	public void jniCallback_pickupCollected(int pickUpId) {
		// The contains check queues a pickup only once, even if native code reports it several
		// times before the queue is drained, so its effect is applied once.
		PickUp collectedPickUp = (PickUp) getGameObject(pickUpId);
		if (!m_pickupQueue.contains(collectedPickUp)) {
			m_pickupQueue.add(collectedPickUp);
		}
	}

	/**
	 * Pickups of any other piece type are ignored.
	 */
	protected void onPickUpCollected(PickUp p_pickUp) {
		if (p_pickUp.m_b2PieceType == PIECE_TYPE_COIN) {
			onCoinCollected((Coin) p_pickUp);
		}
		else if (p_pickUp.m_b2PieceType == PIECE_TYPE_POWER_UP) {
			onPowerUpCollected(p_pickUp);
		}
	}

	/**
	 * The coin is destroyed before it is counted, and the count feeds areAllCoinsCollected.
	 */
	protected void onCoinCollected(Coin p_coin) {
		p_coin.destroy(this);
		m_numCoinsCollected++;
		if (m_soundManager.m_soundEnabled) {
			m_soundManager.play(GumdropBridgeSoundManager.SOUND_ID_COIN_PICKUP, 0.4f, false);
		}
	}

	/**
	 * An unknown subtype falls through the switch, so the power-up is neither destroyed nor
	 * applied.
	 */
	protected void onPowerUpCollected(PickUp p_pickUp) {
		switch (p_pickUp.m_b2PieceSubtype) {
			case PIECE_SUBTYPE_POWER_UP_SPEED:
				onSpeedPowerUpCollected((SpeedPowerUp) p_pickUp);
				break;
			case PIECE_SUBTYPE_POWER_UP_WEIGHT:
				onWeightPowerUpCollected((WeightPowerUp) p_pickUp);
				break;
			case PIECE_SUBTYPE_POWER_UP_JUMP:
				onJumpPowerUpCollected((JumpPowerUp) p_pickUp);
				break;
		}
	}

	protected void onSpeedPowerUpCollected(SpeedPowerUp p_speedPowerUp) {
		p_speedPowerUp.destroy(this);
		b2SetDeliveryTruckSpeed(m_deliveryTruck.m_id, p_speedPowerUp.m_truckSpeed);
	}

	protected void onWeightPowerUpCollected(WeightPowerUp p_weightPowerUp) {
		p_weightPowerUp.destroy(this);
		b2ScaleDeliveryTruckDensity(m_deliveryTruck.m_id, p_weightPowerUp.m_densityScaleFactor);
		if (m_soundManager.m_soundEnabled) {
			m_soundManager.play(GumdropBridgeSoundManager.SOUND_ID_DENSITY_PICKUP, 1.0f, false);
		}
	}

	protected void onJumpPowerUpCollected(JumpPowerUp p_jumpPowerUp) {
		p_jumpPowerUp.destroy(this);
		b2JumpDeliveryTruck(m_deliveryTruck.m_id, p_jumpPowerUp.m_jumpVelocityX, p_jumpPowerUp.m_jumpVelocityY);
	}

	/**
	 * Both helpers act only on the joints in the pending-broken list at the moment of the call.
	 */
	protected void highlightBreakingJoints() { setBreakingJointHighlights(true); }
	protected void unhighlightBreakingJoints() { setBreakingJointHighlights(false); }

	/**
	 * Walks every game object instead of the pending list, so highlights are cleared even for
	 * joints that are no longer pending. Null slots and anything that isn't a joint are skipped.
	 */
	protected void unhighlightAllJoints() {
		int numObjects = m_gameObjects.size();
		FCGameObject2D currObject;
		for (int i = 0; i < numObjects; i++) {
			currObject = m_gameObjects.get(i);
			if (null != currObject && FCGameObject2D.TYPE_JOINT == currObject.m_type) {
				setJointHighlight((FCJointObject) currObject, false);
			}
		}
	}

	/**
	 * m_resetLock guards m_pendingBrokenJoints here and in updateWorldState, so the list is not
	 * read while another holder of the lock changes it.
	 */
	protected void setBreakingJointHighlights(boolean enabled) {
		synchronized (m_resetLock) {
			int numJoints = m_pendingBrokenJoints.size();
			FCPendingBrokenJoint currJoint;
			for (int i = 0; i < numJoints; i++) {
				currJoint = m_pendingBrokenJoints.get(i);
				setJointHighlight(currJoint.m_joint, enabled);
			}
		}
	}

	/**
	 * A support toothpick is highlighted through its own drawable. A surface toothpick's highlight
	 * lives on the drawable of its second body. Other joint types are left as they are.
	 */
	protected void setJointHighlight(FCJointObject p_joint, boolean highlighted) {
		if (p_joint instanceof SupportToothpick) {
			((SupportToothpickDrawable) p_joint.m_drawable).setHighlighted(highlighted);
		}
		else if (p_joint instanceof SurfaceToothpickJointObject) {
			((SurfaceToothpickDrawable) ((SurfaceToothpickJointObject) p_joint).m_bodyTwo.m_drawable).setHighlighted(highlighted);
		}
	}

	@Override
	protected void onJointBroken(FCPendingBrokenJoint p_pendingBrokenJoint) {
		super.onJointBroken(p_pendingBrokenJoint);
		if (m_soundManager.m_soundEnabled && isJointWithinWorldBounds(p_pendingBrokenJoint.m_joint)) {
			m_soundManager.playToothpickSnap(0.15f);
		}
	}

	@Override
	public void resetPhysicsWorld(boolean p_resetLocalElements) {
		super.resetPhysicsWorld(p_resetLocalElements);
		m_pausedOnBreak = false;
		unhighlightAllJoints();
		m_numCoinsCollected = 0;
		m_truckEnteredWorld = false;
		m_truckExitedWorld = false;
		m_passedHonkVelocity = false;
	}

	/**
	 * The three shared bitmaps came from the activity, so only the references are dropped here.
	 * The background and the truck's cab and trailer bitmaps are recycled. If a cast fails partway
	 * through, the trailers after that point are left untouched.
	 */
	public void recycleBitmaps() {
		m_gumdropBitmap = null;
		m_coinBitmap = null;
		m_weightBitmap = null;

		if (m_backgroundBitmap != null) {
			m_backgroundBitmap.recycle();
		}
		m_backgroundBitmap = null;

		if (m_deliveryTruck != null) {
			try {
				(((BitmapDrawable) m_deliveryTruck.m_drawable.m_drawable).getBitmap()).recycle();
				m_deliveryTruck.m_drawable = null;
				for (int i = 0; i < m_deliveryTruck.m_numTrailers; i++) {
					(((BitmapDrawable) m_deliveryTruck.m_trailers[i].m_drawable.m_drawable).getBitmap()).recycle();
					m_deliveryTruck.m_trailers[i].m_drawable = null;
				}
			}
			catch (Exception e) {
				// Drawables that can't be recycled this way are left as they are
			}
		}
	}

	// Game states 2 and 4 are the running simulation states
	public static boolean isSimulationRunning(GumdropBridgeGameActivity p_gameActivity) {
		// Because the completed state counts as running, the world keeps updating after the level
		// is won.
		return ((p_gameActivity.m_gameState == GumdropBridgeGameState.STATE_SIMULATION_RUNNING) || (p_gameActivity.m_gameState == GumdropBridgeGameState.STATE_LEVEL_COMPLETE));
	}

	/**
	 * Stopping auto-pan leaves the camera where it was once the truck has left the world.
	 */
	protected void onTruckExitedWorld() {
		m_autoPanEngaged = false;
		if (m_soundManager.m_soundEnabled) {
			m_soundManager.fadeTruckOut();
		}
	}

	/**
	 * The honk is silent while the truck is outside the world bounds.
	 */
	protected void onPassedHonkVelocity() {
		if (m_soundManager.m_soundEnabled && isBodyWithinWorldBounds(m_deliveryTruck)) {
			m_soundManager.playHonk(0.2f);
		}
	}

	/**
	 * Each frame, a possible pause on a joint break is handled first, then the running-state work:
	 * auto-pan, clearing a finished pause, the truck's entry and exit, the honk latch, the base
	 * update, and finally the queued pickups.
	 */
	@Override
	public void updateWorldState(FCPhysicsActivity2D p_physicsActivity, long elapsedMilliseconds) {
		GumdropBridgeGameActivity gameActivity = (GumdropBridgeGameActivity) p_physicsActivity;
		int gameState = gameActivity.m_gameState;
		GumdropBridgeGameHUD gameHUD = (GumdropBridgeGameHUD) p_physicsActivity.m_gameHUD;
		boolean gameHUDPauseOnBreak = gameHUD.shouldPauseOnBreak();

		// Handle pausing on break before any updating is done; only joints within the world bounds count
		int numPendingBrokenJoints;
		// The count starts at the total and drops by one for each pending joint outside the
		// bounds. With 3 pending and 1 outside it is 2, and if all are outside it is 0, so there
		// is no pause. It is only recounted when the HUD asks to pause on breaks.
		synchronized (m_resetLock) {
			numPendingBrokenJoints = m_pendingBrokenJoints.size();
			if (gameHUDPauseOnBreak && numPendingBrokenJoints > 0) {
				for (int i = 0, numJoints = numPendingBrokenJoints; i < numJoints; i++) {
					if (!isJointWithinWorldBounds(m_pendingBrokenJoints.get(i).m_joint)) {
						numPendingBrokenJoints--;
					}
				}
			}
		}
		// Only a running simulation can pause on a break. Pausing makes isSimulationRunning false, so
		// the running block below is skipped until the simulation runs or the level is complete
		// again. m_pausedOnBreak stops the same break from pausing again on every frame.
		if (!m_pausedOnBreak && numPendingBrokenJoints > 0 && GumdropBridgeGameState.STATE_SIMULATION_RUNNING == gameState && gameHUDPauseOnBreak) {
			// Pausing highlights the breaking joints, refreshes the HUD buttons and pauses the
			// truck sound.
			gameActivity.m_gameState = GumdropBridgeGameState.STATE_SIMULATION_PAUSED;
			m_pausedOnBreak = true;
			highlightBreakingJoints();
			gameHUD.updateButtonStates();
			if (m_soundManager.m_soundEnabled) {
				m_soundManager.pauseTruck();
			}
		}

		if (isSimulationRunning(gameActivity)) {
			if (m_autoPanEngaged) {
				updateAutoPan(p_physicsActivity.m_gameViewport);
			}
			// Reaching this point with the flag still set means play has resumed after a break
			// pause, so the highlights are removed.
			if (m_pausedOnBreak) {
				m_pausedOnBreak = false;
				unhighlightBreakingJoints();
			}

			// Track the truck entering and then leaving the world bounds
			if (!m_truckEnteredWorld) {
				// The exit is only checked after the truck has been inside the bounds, so a truck
				// that starts outside the world doesn't count as having left.
				if (isBodyWithinWorldBounds(m_deliveryTruck)) {
					m_truckEnteredWorld = true;
				}
			}
			else if (!m_truckExitedWorld && !isBodyWithinWorldBounds(m_deliveryTruck)) {
				m_truckExitedWorld = true;
				onTruckExitedWorld();
				gameActivity.onTruckExitedWorld();
			}

			// Example: a velocity of -2.0 is below -1.5, so the truck honks once. Further honks
			// wait until the velocity goes above -0.5, for instance -0.3.
			float deliveryTruckVelocityY = b2GetDeliveryTruckVelocityY(m_deliveryTruck.m_id);
			if (!m_passedHonkVelocity) {
				if (deliveryTruckVelocityY < HONK_VELOCITY) {
					m_passedHonkVelocity = true;
					onPassedHonkVelocity();
				}
			}
			else if (deliveryTruckVelocityY > HONK_RESET_VELOCITY) {
				m_passedHonkVelocity = false;
			}

			// The base update runs before the queue is drained, so any pickup queued during it is
			// handled in the same frame.
			super.updateWorldState(p_physicsActivity, elapsedMilliseconds);

			// Handle the pickups queued by the native collision callbacks
			for (int i = 0, len = m_pickupQueue.size(); i < len; i++) {
				onPickUpCollected(m_pickupQueue.get(i));
			}
			m_pickupQueue.clear();
		}
	}

}
