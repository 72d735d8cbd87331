/*
 * Runs a level's physics: the constructor reads the world JSON (size, cameras, ground paths) and
 * builds the native world and ground body. Each frame, updateWorldState steps the native world in
 * fixed slices, copies poses back onto body objects and queues joints pulled past their break
 * force, which the next call destroys. Game objects sit in m_gameObjects at the index equal to
 * their id, and bodies and joints also sit in two sorted sets whose order drives
 * resetPhysicsWorld. When both world locks are held, m_resetLock is taken first and m_box2DLock
 * inside it.
 */
package com.dalrador.android.fcphysics2d;

import android.graphics.Bitmap;
import android.graphics.Region;
import android.graphics.RectF;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcgeneral.FCIdGenerator;
import com.dalrador.android.fcgeneral.FCImageCreator;
import com.dalrador.android.fcgeneral.FCJSONObject;
import com.dalrador.android.fcgeneral.FCLayeredIdList;
import com.dalrador.android.fcgeneral.FCPath;
import com.dalrador.android.fcgeneral.FCUndoManager;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcphysics2d.drawable.FCDrawable2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCBodyObjectDistanceComparator;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCGroundBodyObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCJointObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCPendingBrokenJoint;
import com.dalrador.android.fcphysics2d.gameobjects.FCPhysicsObject;
import com.dalrador.android.fcphysics2d.gameobjects.FCPhysicsObjectComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A level's physics world: game objects by id, drawables by layer and one native Box2D world
 * (m_b2World, used by the natives of this class and its subclasses). Positions are level pixels
 * with y down and angles are degrees; the native side converts. Every b2Xxx call holds m_box2DLock;
 * updating and resetting hold m_resetLock.
 */
public abstract class FCPhysicsWorld2D
{
	// Fixed Box2D step (seconds) and the most steps taken for one frame.
	public static final float B2_TIME_STEP = 1.0f / 60.0f;
	public static final int B2_MAX_STEPS_PER_UPDATE = 10;

	/**
	 * Take m_resetLock before m_box2DLock when both are needed, in the order updateWorldState
	 * uses.
	 */
	public final Object m_box2DLock = new Object();
	public final Object m_resetLock = new Object();

	/**
	 * Indexed by object id, with null in the slots of removed or never-used ids, so its size is at
	 * least one past the largest id ever added and is not the object count.
	 */
	public ArrayList<FCGameObject2D> m_gameObjects;
	/**
	 * Holds the same bodies as m_gameObjects, ordered by FCPhysicsObjectComparator;
	 * resetPhysicsWorld resets them in this order, and the joint set below works the same way.
	 */
	public TreeSet<FCBodyObject> m_sortedPhysicsBodies;
	public TreeSet<FCJointObject> m_sortedPhysicsJoints;
	/**
	 * Joints found over their break force in one update; the next updateWorldState destroys them,
	 * and a reset drops them unbroken.
	 */
	public List<FCPendingBrokenJoint> m_pendingBrokenJoints;
	public FCIdGenerator m_idGenerator;
	public FCUndoManager m_undoManager;
	public FCGroundBodyObject m_groundBody;
	public int m_worldWidth, m_worldHeight;
	public Map<String, RectF> m_cameraPositions;
	public Bitmap m_backgroundBitmap;
	public int m_backgroundColor;
	public boolean m_useBackgroundColor;
	public FCLayeredIdList<FCDrawable2D> m_drawables;

	protected long m_b2World;
	/**
	 * Seconds of elapsed time not yet used by a whole step; stays under one B2_TIME_STEP between
	 * updates and is zeroed by a reset.
	 */
	protected float m_stepTimeLeft;
	/**
	 * All getNearestObjects calls share this one comparator, and each call sets its origin first,
	 * so those calls must not overlap.
	 */
	protected FCBodyObjectDistanceComparator m_distanceComparator;

	private native void jniCreateWorld();
	private native void jniInitializeGroundBody(int id, int pieceType, int pieceSubtype);
	private native void jniAddGroundLoop(float[] vertices);
	private native void jniAddCircle(int id, int bodyType, int pieceType, int pieceSubtype, int centerX, int centerY, int radius, float rotationAngle, float density, float restitution, float friction, float linearDamping, float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask);
	private native void jniAddRectangle(int id, int bodyType, int pieceType, int pieceSubtype, int centerX, int centerY, int width, int height, float rotationAngle, float density, float restitution, float friction, float linearDamping, float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask);
	private native void jniAddDistanceJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x1, float y1, float x2, float y2, boolean collideConnected, float breakForce, boolean reportForce);
	private native void jniAddRevoluteJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x, float y, boolean collideConnected, float breakForce, boolean reportForce);
	private native void jniAddWeldJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x, float y, boolean collideConnected, float breakForce, boolean reportForce);
	private native void jniRevoluteJointSetMotorEnabled(int jointId, boolean enabled);
	private native void jniRevoluteJointSetMotorSpeed(int jointId, float speed);
	private native void jniRevoluteJointSetMaxMotorTorque(int jointId, float torque);
	private native void jniRevoluteJointSetLimits(int jointId, float lower, float upper);
	private native void jniDestroyBody(int id);
	private native void jniDestroyJoint(int id);
	private native void jniApplyLinearImpulse(int bodyId, float impulseX, float impulseY, float pointX, float pointY);
	// Steps numSteps times, then reports pickups and ground hits to the subclass callbacks.
	private native void jniStep(float timeStep, int numSteps);
	// [id, centerX, centerY, angle]* for every dynamic body.
	private native float[] jniGetBodyPoses();
	// [id, forceX, forceY]* for every joint made with reportForce, in break-force units, y down.
	private native float[] jniGetJointForces(float inverseTimeStep);

	public FCPhysicsWorld2D(FCPhysicsActivity2D gameActivity, String jsonFilePath)
	{
		// loadWorldData is static because it runs inside this(...), before the instance exists.
		this(gameActivity, loadWorldData(gameActivity, jsonFilePath));
	}

	public FCPhysicsWorld2D(FCPhysicsActivity2D gameActivity, FCJSONObject worldData)
	{
		m_gameObjects = new ArrayList<FCGameObject2D>();
		m_sortedPhysicsBodies = new TreeSet<FCBodyObject>(new FCPhysicsObjectComparator());
		m_sortedPhysicsJoints = new TreeSet<FCJointObject>(new FCPhysicsObjectComparator());
		m_pendingBrokenJoints = new ArrayList<FCPendingBrokenJoint>();
		m_idGenerator = new FCIdGenerator();
		m_undoManager = new FCUndoManager();
		m_distanceComparator = new FCBodyObjectDistanceComparator();
		// supplyNumDrawableLayers runs during construction, before a subclass's own field
		// initialisers, so an override must not rely on subclass fields.
		m_drawables = new FCLayeredIdList<FCDrawable2D>(supplyNumDrawableLayers());
		synchronized (m_box2DLock) {
			// The native world is created before onWorldDataLoaded runs, so every b2 call made
			// while loading comes after it.
			jniCreateWorld();
		}
		try {
			// The same caution applies here: this overridable method is called from the
			// constructor, and its JSON errors surface as FCException.
			onWorldDataLoaded(gameActivity, worldData);
		}
		catch (JSONException e) {
			throw new FCException("Bad world data: " + e.getMessage());
		}
	}

	protected static FCJSONObject loadWorldData(FCPhysicsActivity2D gameActivity, String jsonFilePath)
	{
		try {
			// ".json" is appended and the file is opened from the app's assets; any failure, such
			// as a missing asset or bad JSON, becomes an FCException naming the path.
			return new FCJSONObject(FCUtility.streamToString(gameActivity.getAssets().open(jsonFilePath + ".json")));
		}
		catch (Exception e) {
			throw new FCException("Cannot load world <" + jsonFilePath + ">: " + e.getMessage());
		}
	}

	/**
	 * Reads the world size (document.width/height), the named cameras (layers.cameras) and the
	 * ground (every path of layers.boundaries: closed subpaths become ground loops, open ones edge
	 * chains), and creates the ground body.
	 */
	protected void onWorldDataLoaded(FCPhysicsActivity2D gameActivity, FCJSONObject worldData) throws JSONException
	{
		JSONObject document = worldData.getJSONObject("document");
		// Sizes are rounded to whole pixels, e.g. 799.6 becomes 800; they bound
		// isWithinWorldBounds and getRegionFromPath.
		m_worldWidth = (int) Math.round(document.getDouble("width"));
		m_worldHeight = (int) Math.round(document.getDouble("height"));
		JSONObject layers = worldData.getJSONObject("layers");

		m_cameraPositions = new HashMap<String, RectF>();
		// The cameras layer is optional, and names() gives null for an empty object, which is why
		// the length falls back to zero.
		JSONObject cameras = layers.optJSONObject("cameras");
		if (cameras != null) {
			JSONArray names = cameras.names();
			for (int i = 0, len = (names == null ? 0 : names.length()); i < len; i++) {
				JSONObject c = cameras.getJSONObject(names.getString(i));
				float x = (float) c.getDouble("x"), y = (float) c.getDouble("y");
				// JSON gives x, y, width and height, stored as edges: x 10, y 20, width 100,
				// height 50 gives RectF(10, 20, 110, 70).
				m_cameraPositions.put(names.getString(i), new RectF(x, y, x + (float) c.getDouble("width"), y + (float) c.getDouble("height")));
			}
		}

		m_groundBody = new FCGroundBodyObject(m_idGenerator.getNextId());
		// The boundaries layer is required; getJSONObject throws when it is absent.
		JSONArray boundaries = FCUtility.getJSONArrayFromJSONObject(layers.getJSONObject("boundaries"));
		for (int i = 0, len = boundaries.length(); i < len; i++) {
			parsePathData(boundaries.getJSONObject(i).getString("d"), null, m_groundBody);
		}
		addGameObject(m_groundBody);
		// b2Create runs only after every boundary path has been parsed into the ground body and
		// the body has been registered.
		m_groundBody.b2Create(this);
	}

	/**
	 * Parses SVG path data with absolute M, L and Z into path (if given) and, per subpath, into
	 * ground (closed: loop, open: edge chain) if given.
	 */
	protected void parsePathData(String d, FCPath path, FCGroundBodyObject ground)
	{
		// Commas count as spaces, so "M 0,0" and "M 0 0" split alike; tokens other than uppercase
		// M and L and Z or z are skipped, so relative and curve commands are ignored.
		String[] tokens = d.trim().replace(",", " ").split("\\s+");
		ArrayList<Float> points = new ArrayList<Float>();
		// One extra pass with a sentinel "M" flushes the last open subpath; the i < tokens.length
		// check below stops the sentinel from reading coordinates.
		for (int i = 0; i <= tokens.length; i++) {
			String t = (i < tokens.length ? tokens[i] : "M");
			if (t.equals("M") || t.equals("Z") || t.equals("z")) {
				// A subpath needs at least two points (four floats) to become ground. Trace of "M
				// 0,0 L 10,0 L 10,5 Z": Z sees six floats and adds the loop [0,0,10,0,10,5], and
				// the sentinel then finds the list empty. With "M 0 0 L 5 5" and no Z, the
				// sentinel sees four floats and adds an edge chain.
				if (points.size() >= 4 && ground != null) {
					float[] vertices = new float[points.size()];
					for (int j = 0; j < vertices.length; j++) vertices[j] = points.get(j);
					if (t.equals("M")) ground.addEdgeChain(vertices); else ground.addGroundLoop(vertices);
				}
				if (!t.equals("M") && path != null) {
					path.close();
					path.setClosed(true);
				}
				// Cleared at every M and Z, so each subpath's vertices are handed on once.
				points.clear();
				if (t.equals("M") && i < tokens.length) {
					// M and L each read the next two tokens as x and y; a missing token throws
					// ArrayIndexOutOfBoundsException and a non-numeric one throws
					// NumberFormatException.
					float x = Float.parseFloat(tokens[++i]), y = Float.parseFloat(tokens[++i]);
					if (path != null) path.moveTo(x, y);
					points.add(x); points.add(y);
				}
			}
			else if (t.equals("L")) {
				float x = Float.parseFloat(tokens[++i]), y = Float.parseFloat(tokens[++i]);
				if (path != null) path.lineTo(x, y);
				points.add(x); points.add(y);
			}
		}
	}

	protected FCPath getPathFromJSONElement(JSONObject element) throws JSONException
	{
		FCPath path = new FCPath();
		// With ground null, only the path is filled and no loops or chains are made.
		parsePathData(element.getString("d"), path, null);
		return path;
	}

	protected Region getRegionFromPath(FCPath path)
	{
		Region region = new Region();
		// The clip region spans the world, so any part of the path outside 0..width by 0..height
		// is cut off.
		region.setPath(path, new Region(0, 0, m_worldWidth, m_worldHeight));
		return region;
	}

	// The background layer's elements are not drawn; the image is filled with a plain sky colour.
	protected void addJSONBackgroundLayerToImageCreator(FCPhysicsActivity2D gameActivity, JSONObject layer, FCImageCreator imageCreator,
			int fullWidth, int fullHeight, int tileWidth, int tileHeight) throws JSONException
	{
		imageCreator.drawColor(0xFF9FCFEF);
	}

	/**
	 * Read once in the constructor to size m_drawables.
	 */
	protected int supplyNumDrawableLayers()
	{
		return 8;
	}

	/**
	 * Called from updateWorldState inside m_resetLock, right after the joint's destroy; the record
	 * carries the joint and the force components that broke it.
	 */
	protected void onJointBroken(FCPendingBrokenJoint joint)
	{

	}

	/**
	 * Breaks the joints left pending by the last update, steps Box2D, copies the poses back and
	 * queues the joints whose force passes their break force.
	 */
	public void updateWorldState(FCPhysicsActivity2D activity, long elapsedMilliseconds)
	{
		synchronized (m_resetLock) {
			// Joints queued by the previous call are destroyed before this call steps, so they
			// take no part in the step.
			for (int i = 0; i < m_pendingBrokenJoints.size(); i++) {
				FCPendingBrokenJoint pending = m_pendingBrokenJoints.get(i);
				pending.m_joint.destroy(this);
				onJointBroken(pending);
			}
			m_pendingBrokenJoints.clear();

			// Fixed-step accumulator at 60 steps per second: 40 ms with nothing carried over gives
			// 0.04 / 0.01667 = 2 steps and leaves about 0.0067 s for the next call.
			m_stepTimeLeft += elapsedMilliseconds / 1000.0f;
			int numSteps = (int) (m_stepTimeLeft / B2_TIME_STEP);
			m_stepTimeLeft -= numSteps * B2_TIME_STEP;
			// The cap comes after the leftover is subtracted, so time beyond ten steps is dropped:
			// 500 ms is worth 30 steps, 10 are run and the rest is not carried over.
			if (numSteps > B2_MAX_STEPS_PER_UPDATE) numSteps = B2_MAX_STEPS_PER_UPDATE;
			// With no whole step, poses and forces are not read, though the pending joints were
			// still broken above.
			if (numSteps == 0) return;
			float[] poses, forces;
			synchronized (m_box2DLock) {
				// Stepping and both reads share one hold of the lock, so the poses and forces come
				// from the same native state.
				jniStep(B2_TIME_STEP, numSteps);
				poses = jniGetBodyPoses();
				forces = jniGetJointForces(1.0f / B2_TIME_STEP);
			}
			for (int i = 0; i < poses.length; i += 4) {
				// Ids arrive as floats and are cast back; an id whose slot is null or does not
				// hold a body is skipped.
				FCGameObject2D object = getGameObject((int) poses[i]);
				if (object instanceof FCBodyObject) {
					FCBodyObject body = (FCBodyObject) object;
					// Centers are rounded to whole pixels, while the angle stays unrounded in
					// degrees.
					body.m_centerX = Math.round(poses[i + 1]);
					body.m_centerY = Math.round(poses[i + 2]);
					body.m_rotationAngle = poses[i + 3];
					body.updateDrawableBounds();
					body.updateRotationAngle();
				}
			}
			for (int i = 0; i < forces.length; i += 3) {
				FCGameObject2D object = getGameObject((int) forces[i]);
				if (object instanceof FCJointObject) {
					FCJointObject joint = (FCJointObject) object;
					// Magnitude of the reaction, e.g. components (3, 4) give 5; every reporting
					// joint gets its current force, whether or not it breaks.
					float force = (float) Math.hypot(forces[i + 1], forces[i + 2]);
					joint.updateCurrentForce(force);
					// A break force of 0 or below never breaks, and otherwise the force must
					// strictly exceed it.
					if (joint.m_b2BreakForce > 0.0f && force > joint.m_b2BreakForce) {
						m_pendingBrokenJoints.add(new FCPendingBrokenJoint(joint, forces[i + 1], forces[i + 2]));
					}
				}
			}
		}
	}

	/**
	 * Drops the non-persistent objects and puts every other object back to its spawn state,
	 * bodies before joints, each in comparator order. Components are reset by their owners.
	 */
	public void resetPhysicsWorld(boolean applyBaseState)
	{
		synchronized (m_resetLock) {
			// Pending breaks and leftover step time are dropped, so the first update after a reset
			// starts from an empty accumulator.
			m_pendingBrokenJoints.clear();
			m_stepTimeLeft = 0.0f;
			// removeGameObject only nulls the slot, so indexing by i stays valid while objects are
			// removed; null slots are skipped.
			for (int i = 0; i < m_gameObjects.size(); i++) {
				FCGameObject2D object = m_gameObjects.get(i);
				if (object != null && !object.m_isPersistent) {
					// Native parts are destroyed and drawables removed before the slot is cleared.
					if (object instanceof FCPhysicsObject) ((FCPhysicsObject) object).destroy(this);
					if (object instanceof FCBodyObject) removeDrawable(((FCBodyObject) object).m_drawable);
					if (object instanceof FCJointObject) removeDrawable(((FCJointObject) object).m_drawable);
					removeGameObject(i);
				}
			}
			for (FCBodyObject body : m_sortedPhysicsBodies) {
				if (!body.m_isComponent) body.reset(this);
			}
			for (FCJointObject joint : m_sortedPhysicsJoints) {
				if (!joint.m_isComponent) joint.reset(this);
			}
		}
	}

	/**
	 * The object is kept at index m_id (an object already there is replaced).
	 */
	public void addGameObject(FCGameObject2D object)
	{
		int id = object.m_id;
		// Claiming the id keeps the generator from handing it out again; an id already marked in
		// use is left as it is.
		if (!m_idGenerator.isIdInUse(id)) m_idGenerator.claimId(id);
		while (m_gameObjects.size() <= id) m_gameObjects.add(null);
		// Whatever held the slot is first taken out of the sorted sets so it does not linger
		// there; its native parts and drawable are not touched.
		removeGameObject(id);
		m_gameObjects.set(id, object);
		// TreeSet judges equality by its comparator, so an object that compares equal to a present
		// member is not added.
		if (object instanceof FCBodyObject) m_sortedPhysicsBodies.add((FCBodyObject) object);
		else if (object instanceof FCJointObject) m_sortedPhysicsJoints.add((FCJointObject) object);
	}

	public void removeGameObject(int id)
	{
		FCGameObject2D object = getGameObject(id);
		if (object == null) return;
		// The slot is nulled rather than removed, so every other object keeps its id as its index.
		m_gameObjects.set(id, null);
		if (object instanceof FCBodyObject) m_sortedPhysicsBodies.remove(object);
		else if (object instanceof FCJointObject) m_sortedPhysicsJoints.remove(object);
	}

	public FCGameObject2D getGameObject(int id)
	{
		// Negative or past-the-end ids give null instead of throwing.
		return (id >= 0 && id < m_gameObjects.size()) ? m_gameObjects.get(id) : null;
	}

	public int getNumGameObjects()
	{
		// Counts slots, null ones included.
		return m_gameObjects.size();
	}

	public void addDrawable(int layer, FCDrawable2D drawable)
	{
		// Add and remove lock the layered list itself, so code that iterates it should hold the
		// same lock.
		synchronized (m_drawables) {
			m_drawables.add(layer, drawable);
		}
	}

	public void removeDrawable(int layer, FCDrawable2D drawable)
	{
		synchronized (m_drawables) {
			m_drawables.remove(layer, drawable);
		}
	}

	protected void removeDrawable(FCDrawable2D drawable)
	{
		// A null drawable is allowed and ignored.
		if (drawable == null) return;
		synchronized (m_drawables) {
			m_drawables.remove(drawable);
		}
	}

	protected FCBodyObject getNearestObject(float x, float y, List<? extends FCBodyObject> objects)
	{
		FCBodyObject nearest = null;
		// Squared distances rank objects the same as real ones without square roots; on a tie the
		// earlier object wins, and an empty list returns null.
		float nearestDistance = Float.MAX_VALUE;
		for (FCBodyObject object : objects) {
			float distance = FCUtility.getLineDistanceSquared(x, y, object.m_centerX, object.m_centerY);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = object;
			}
		}
		return nearest;
	}

	// Fills nearestFirst with the objects sorted by distance from (x, y), nearest first.
	protected void getNearestObjects(float x, float y, List<? extends FCBodyObject> objects, List<FCBodyObject> nearestFirst)
	{
		// Appends without clearing, so entries already in nearestFirst are sorted along with the
		// new ones.
		nearestFirst.addAll(objects);
		m_distanceComparator.resetComparator(x, y);
		Collections.sort(nearestFirst, m_distanceComparator);
		m_distanceComparator.finishedComparisons();
	}

	public boolean isJointWithinWorldBounds(FCJointObject joint)
	{
		// Both bodies' centers must lie in the world, edges included; a body's extent is not
		// considered.
		return isWithinWorldBounds(joint.m_bodyOne) && isWithinWorldBounds(joint.m_bodyTwo);
	}

	protected boolean isWithinWorldBounds(FCBodyObject body)
	{
		return body.m_centerX >= 0 && body.m_centerX <= m_worldWidth && body.m_centerY >= 0 && body.m_centerY <= m_worldHeight;
	}

	/**
	 * Each b2 method only forwards to its native counterpart while holding m_box2DLock, so native
	 * calls from different threads never interleave.
	 */
	public void b2InitializeGroundBody(int id, int pieceType, int pieceSubtype) {
		synchronized (m_box2DLock) {
			jniInitializeGroundBody(id, pieceType, pieceSubtype);
		}
	}

	public void b2AddGroundLoop(float[] vertices) {
		synchronized (m_box2DLock) {
			jniAddGroundLoop(vertices);
		}
	}

	public void b2AddCircle(int id, int bodyType, int pieceType, int pieceSubtype, int centerX, int centerY, int radius, float rotationAngle, float density, float restitution, float friction, float linearDamping, float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask) {
		synchronized (m_box2DLock) {
			jniAddCircle(id, bodyType, pieceType, pieceSubtype, centerX, centerY, radius, rotationAngle, density, restitution, friction, linearDamping, angularDamping, isBullet, gravityScale, collisionCategory, collisionMask);
		}
	}

	public void b2AddRectangle(int id, int bodyType, int pieceType, int pieceSubtype, int centerX, int centerY, int width, int height, float rotationAngle, float density, float restitution, float friction, float linearDamping, float angularDamping, boolean isBullet, float gravityScale, int collisionCategory, int collisionMask) {
		synchronized (m_box2DLock) {
			jniAddRectangle(id, bodyType, pieceType, pieceSubtype, centerX, centerY, width, height, rotationAngle, density, restitution, friction, linearDamping, angularDamping, isBullet, gravityScale, collisionCategory, collisionMask);
		}
	}

	public void b2AddDistanceJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x1, float y1, float x2, float y2, boolean collideConnected, float breakForce, boolean reportForce) {
		synchronized (m_box2DLock) {
			jniAddDistanceJoint(id, pieceType, pieceSubtype, bodyOneId, bodyTwoId, x1, y1, x2, y2, collideConnected, breakForce, reportForce);
		}
	}

	public void b2AddRevoluteJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x, float y, boolean collideConnected, float breakForce, boolean reportForce) {
		synchronized (m_box2DLock) {
			jniAddRevoluteJoint(id, pieceType, pieceSubtype, bodyOneId, bodyTwoId, x, y, collideConnected, breakForce, reportForce);
		}
	}

	public void b2AddWeldJoint(int id, int pieceType, int pieceSubtype, int bodyOneId, int bodyTwoId, float x, float y, boolean collideConnected, float breakForce, boolean reportForce) {
		synchronized (m_box2DLock) {
			jniAddWeldJoint(id, pieceType, pieceSubtype, bodyOneId, bodyTwoId, x, y, collideConnected, breakForce, reportForce);
		}
	}

	public void b2RevoluteJointSetMotorEnabled(int jointId, boolean enabled) {
		synchronized (m_box2DLock) {
			jniRevoluteJointSetMotorEnabled(jointId, enabled);
		}
	}

	public void b2RevoluteJointSetMotorSpeed(int jointId, float speed) {
		synchronized (m_box2DLock) {
			jniRevoluteJointSetMotorSpeed(jointId, speed);
		}
	}

	public void b2RevoluteJointSetMaxMotorTorque(int jointId, float torque) {
		synchronized (m_box2DLock) {
			jniRevoluteJointSetMaxMotorTorque(jointId, torque);
		}
	}

	public void b2RevoluteJointSetLimits(int jointId, float lower, float upper) {
		synchronized (m_box2DLock) {
			jniRevoluteJointSetLimits(jointId, lower, upper);
		}
	}

	public void b2DestroyBody(int id) {
		synchronized (m_box2DLock) {
			jniDestroyBody(id);
		}
	}

	public void b2DestroyJoint(int id) {
		synchronized (m_box2DLock) {
			jniDestroyJoint(id);
		}
	}

	public void b2ApplyLinearImpulse(int bodyId, float impulseX, float impulseY, float pointX, float pointY) {
		synchronized (m_box2DLock) {
			jniApplyLinearImpulse(bodyId, impulseX, impulseY, pointX, pointY);
		}
	}
}
