// libgumdropbridge: the Box2D (2.4.1) side of FCPhysicsWorld2D and GumdropBridgeGameWorld.
// Java hands over level pixels (y down) and degrees; Box2D runs in metres (y up) and radians.
// One b2World per Java world, its handle kept in the Java field m_b2World.
#include <jni.h>
#include <box2d/box2d.h>
#include <cmath>
#include <unordered_map>
#include <vector>

static const float PIXELS_PER_METRE = 100.0f;
static const float GRAVITY = 20.0f;           // m/s^2; bodies scale it (0.2 for toothpicks, gumdrops, truck)
// Joint reaction force (N) -> break-force units; set so that on the tutorial level the game's own
// scripted bridges behave as its text says (bare deck and 5-support raised deck break, the others hold).
static const float FORCE_SCALE = 0.0006f;
static const float GROUND_FRICTION = 0.8f;
static const float WHEEL_FRICTION = 1.0f;
static const float WHEEL_MOTOR_TORQUE = 20.0f; // N m per driven (cab) wheel
static const int VELOCITY_ITERATIONS = 20, POSITION_ITERATIONS = 10;

static inline float toM(float px) { return px / PIXELS_PER_METRE; }
static inline b2Vec2 toB2(float x, float y) { return b2Vec2(x / PIXELS_PER_METRE, -y / PIXELS_PER_METRE); }

struct Truck {
	std::vector<b2Body*> chassis;   // cab, then trailers
	std::vector<b2Body*> wheels;
	std::vector<b2RevoluteJoint*> motors;
	std::vector<int> bodyIds;
	float speed = 0.0f, wheelRadius = 0.24f;
};

struct JointEntry { b2Joint* joint; bool reportForce; };

struct World : public b2DestructionListener, public b2ContactListener {
	b2World world{b2Vec2(0.0f, -GRAVITY)};
	std::unordered_map<int, b2Body*> bodies;
	std::unordered_map<int, JointEntry> joints;
	std::unordered_map<int, Truck> trucks;
	b2Body* ground = nullptr;
	uint16 truckCategory = 0x40;
	std::vector<int> pickups;
	float stepGroundImpulse = 0.0f, maxGroundImpulse = 0.0f;

	World() { world.SetDestructionListener(this); world.SetContactListener(this); }

	// Joints destroyed with their bodies leave the id map.
	void SayGoodbye(b2Joint* joint) override {
		int id = (int) joint->GetUserData().pointer - 1;
		auto it = joints.find(id);
		if (it != joints.end() && it->second.joint == joint) joints.erase(it);
	}
	void SayGoodbye(b2Fixture*) override {}

	void BeginContact(b2Contact* contact) override {
		b2Fixture* a = contact->GetFixtureA();
		b2Fixture* b = contact->GetFixtureB();
		if (b->IsSensor()) std::swap(a, b);
		if (a->IsSensor() && (b->GetFilterData().categoryBits & truckCategory))
			pickups.push_back((int) a->GetBody()->GetUserData().pointer - 1);
	}
	void PostSolve(b2Contact* contact, const b2ContactImpulse* impulse) override {
		b2Body* a = contact->GetFixtureA()->GetBody();
		b2Body* b = contact->GetFixtureB()->GetBody();
		b2Fixture* other = (a == ground) ? contact->GetFixtureB() : (b == ground) ? contact->GetFixtureA() : nullptr;
		if (other == nullptr || !(other->GetFilterData().categoryBits & truckCategory)) return;
		for (int i = 0; i < impulse->count; i++) stepGroundImpulse += impulse->normalImpulses[i];
	}

	b2Body* body(int id) { auto it = bodies.find(id); return it == bodies.end() ? nullptr : it->second; }
	void destroyBody(int id) {
		auto it = bodies.find(id);
		if (it == bodies.end()) return;
		b2Body* b = it->second;
		bodies.erase(it);
		if (b == ground) ground = nullptr;
		world.DestroyBody(b);
	}
	void destroyJoint(int id) {
		auto it = joints.find(id);
		if (it == joints.end()) return;
		b2Joint* j = it->second.joint;
		joints.erase(it);
		world.DestroyJoint(j);
	}
	void registerBody(int id, b2Body* b) {
		destroyBody(id);
		b->GetUserData().pointer = (uintptr_t) (id + 1);
		bodies[id] = b;
	}
	b2Joint* addJoint(int id, b2JointDef& def, bool reportForce) {
		destroyJoint(id);
		def.userData.pointer = (uintptr_t) (id + 1);
		b2Joint* j = world.CreateJoint(&def);
		joints[id] = JointEntry{j, reportForce};
		return j;
	}
	void destroyTruck(int id) {
		auto it = trucks.find(id);
		if (it == trucks.end()) return;
		for (int bodyId : it->second.bodyIds) destroyBody(bodyId);
		trucks.erase(it);
	}
};

static jfieldID s_worldField = nullptr;
static jmethodID s_pickupCallback = nullptr, s_groundCallback = nullptr;

static World* getWorld(JNIEnv* env, jobject thiz) {
	if (s_worldField == nullptr) s_worldField = env->GetFieldID(env->GetObjectClass(thiz), "m_b2World", "J");
	return (World*) (intptr_t) env->GetLongField(thiz, s_worldField);
}

static b2Filter makeFilter(jint category, jint mask) {
	b2Filter f;
	f.categoryBits = (uint16) category;
	f.maskBits = (uint16) mask;
	return f;
}

static b2Body* addBody(World* w, jint id, jint bodyType, jint cx, jint cy, jfloat angle, jfloat linearDamping,
		jfloat angularDamping, jboolean isBullet, jfloat gravityScale) {
	b2BodyDef def;
	def.type = (b2BodyType) bodyType;
	def.position = toB2(cx, cy);
	def.angle = angle * b2_pi / 180.0f;
	def.linearDamping = linearDamping;
	def.angularDamping = angularDamping;
	def.bullet = isBullet;
	def.gravityScale = gravityScale;
	b2Body* b = w->world.CreateBody(&def);
	w->registerBody(id, b);
	return b;
}

static void addFixture(b2Body* b, const b2Shape& shape, float density, float restitution, float friction, b2Filter filter, bool sensor) {
	b2FixtureDef fd;
	fd.shape = &shape;
	fd.density = density;
	fd.restitution = restitution;
	fd.friction = friction;
	fd.filter = filter;
	fd.isSensor = sensor;
	b->CreateFixture(&fd);
}

// Fields of a Java game object reached through getGameObject(id).
static jobject gameObject(JNIEnv* env, jobject thiz, jint id) {
	static jmethodID get = nullptr;
	if (get == nullptr) get = env->GetMethodID(env->GetObjectClass(thiz), "getGameObject", "(I)Lcom/dalrador/android/fcphysics2d/gameobjects/FCGameObject2D;");
	return env->CallObjectMethod(thiz, get, id);
}
static jint intField(JNIEnv* env, jobject o, const char* name) {
	jclass c = env->GetObjectClass(o);
	jint v = env->GetIntField(o, env->GetFieldID(c, name, "I"));
	env->DeleteLocalRef(c);
	return v;
}
static jfloat floatField(JNIEnv* env, jobject o, const char* name) {
	jclass c = env->GetObjectClass(o);
	jfloat v = env->GetFloatField(o, env->GetFieldID(c, name, "F"));
	env->DeleteLocalRef(c);
	return v;
}
static jint bodyIdField(JNIEnv* env, jobject joint, const char* name) {
	jclass c = env->GetObjectClass(joint);
	jobject body = env->GetObjectField(joint, env->GetFieldID(c, name, "Lcom/dalrador/android/fcphysics2d/gameobjects/FCBodyObject;"));
	jint id = intField(env, body, "m_id");
	env->DeleteLocalRef(body);
	env->DeleteLocalRef(c);
	return id;
}

// A joint of two bodies at one world-pixel anchor (revolute or weld).
template <class Def>
static void addAnchoredJoint(World* w, jint id, jint bodyOne, jint bodyTwo, jfloat x, jfloat y, jboolean collideConnected, jboolean reportForce) {
	b2Body* a = w->body(bodyOne);
	b2Body* b = w->body(bodyTwo);
	if (a == nullptr || b == nullptr) return;
	Def def;
	def.Initialize(a, b, toB2(x, y));
	def.collideConnected = collideConnected;
	w->addJoint(id, def, reportForce);
}

#define FCW(name) Java_com_dalrador_android_fcphysics2d_FCPhysicsWorld2D_##name
#define GBW(name) Java_com_dalrador_android_gumdropbridge_core_GumdropBridgeGameWorld_##name

extern "C" {

// ---------------------------------------------------------------- FCPhysicsWorld2D

JNIEXPORT void JNICALL FCW(jniCreateWorld)(JNIEnv* env, jobject thiz) {
	World* w = new World();
	getWorld(env, thiz);
	env->SetLongField(thiz, s_worldField, (jlong) (intptr_t) w);
}

JNIEXPORT void JNICALL FCW(jniInitializeGroundBody)(JNIEnv* env, jobject thiz, jint id, jint, jint) {
	World* w = getWorld(env, thiz);
	w->ground = addBody(w, id, b2_staticBody, 0, 0, 0, 0, 0, false, 1);
}

// A closed loop of [x0, y0, x1, y1, ...]; wound counter-clockwise (y up) so that it is solid inside.
JNIEXPORT void JNICALL FCW(jniAddGroundLoop)(JNIEnv* env, jobject thiz, jfloatArray vertexArray) {
	World* w = getWorld(env, thiz);
	if (w->ground == nullptr) return;
	jsize n = env->GetArrayLength(vertexArray) / 2;
	jfloat* v = env->GetFloatArrayElements(vertexArray, nullptr);
	std::vector<b2Vec2> points;
	for (jsize i = 0; i < n; i++) {
		b2Vec2 p = toB2(v[2 * i], v[2 * i + 1]);
		if (points.empty() || b2DistanceSquared(p, points.back()) > 4.0f * b2_linearSlop * b2_linearSlop) points.push_back(p);
	}
	env->ReleaseFloatArrayElements(vertexArray, v, JNI_ABORT);
	while (points.size() > 1 && b2DistanceSquared(points.front(), points.back()) <= 4.0f * b2_linearSlop * b2_linearSlop) points.pop_back();
	if (points.size() < 3) return;
	float area = 0.0f;
	for (size_t i = 0; i < points.size(); i++) area += b2Cross(points[i], points[(i + 1) % points.size()]);
	if (area < 0.0f) std::vector<b2Vec2>(points.rbegin(), points.rend()).swap(points);
	b2ChainShape chain;
	chain.CreateLoop(points.data(), (int32) points.size());
	addFixture(w->ground, chain, 0.0f, 0.0f, GROUND_FRICTION, makeFilter(0x0002, 0xFFFF), false);
}

JNIEXPORT void JNICALL FCW(jniAddCircle)(JNIEnv* env, jobject thiz, jint id, jint bodyType, jint, jint, jint cx, jint cy,
		jint radius, jfloat angle, jfloat density, jfloat restitution, jfloat friction, jfloat linearDamping,
		jfloat angularDamping, jboolean isBullet, jfloat gravityScale, jint category, jint mask) {
	World* w = getWorld(env, thiz);
	b2Body* b = addBody(w, id, bodyType, cx, cy, angle, linearDamping, angularDamping, isBullet, gravityScale);
	b2CircleShape shape;
	shape.m_radius = toM(radius);
	addFixture(b, shape, density, restitution, friction, makeFilter(category, mask), false);
}

JNIEXPORT void JNICALL FCW(jniAddRectangle)(JNIEnv* env, jobject thiz, jint id, jint bodyType, jint, jint, jint cx, jint cy,
		jint width, jint height, jfloat angle, jfloat density, jfloat restitution, jfloat friction, jfloat linearDamping,
		jfloat angularDamping, jboolean isBullet, jfloat gravityScale, jint category, jint mask) {
	World* w = getWorld(env, thiz);
	b2Body* b = addBody(w, id, bodyType, cx, cy, angle, linearDamping, angularDamping, isBullet, gravityScale);
	b2PolygonShape shape;
	shape.SetAsBox(toM(width) / 2.0f, toM(height) / 2.0f);
	addFixture(b, shape, density, restitution, friction, makeFilter(category, mask), false);
}

JNIEXPORT void JNICALL FCW(jniAddDistanceJoint)(JNIEnv* env, jobject thiz, jint id, jint, jint, jint bodyOne, jint bodyTwo,
		jfloat x1, jfloat y1, jfloat x2, jfloat y2, jboolean collideConnected, jfloat, jboolean reportForce) {
	World* w = getWorld(env, thiz);
	b2Body* a = w->body(bodyOne);
	b2Body* b = w->body(bodyTwo);
	if (a == nullptr || b == nullptr) return;
	b2DistanceJointDef def;
	def.Initialize(a, b, toB2(x1, y1), toB2(x2, y2));
	def.minLength = def.maxLength = def.length;
	def.collideConnected = collideConnected;
	w->addJoint(id, def, reportForce);
}

JNIEXPORT void JNICALL FCW(jniAddRevoluteJoint)(JNIEnv* env, jobject thiz, jint id, jint, jint, jint bodyOne, jint bodyTwo,
		jfloat x, jfloat y, jboolean collideConnected, jfloat, jboolean reportForce) {
	addAnchoredJoint<b2RevoluteJointDef>(getWorld(env, thiz), id, bodyOne, bodyTwo, x, y, collideConnected, reportForce);
}

JNIEXPORT void JNICALL FCW(jniAddWeldJoint)(JNIEnv* env, jobject thiz, jint id, jint, jint, jint bodyOne, jint bodyTwo,
		jfloat x, jfloat y, jboolean collideConnected, jfloat, jboolean reportForce) {
	addAnchoredJoint<b2WeldJointDef>(getWorld(env, thiz), id, bodyOne, bodyTwo, x, y, collideConnected, reportForce);
}

static b2RevoluteJoint* revolute(JNIEnv* env, jobject thiz, jint id) {
	World* w = getWorld(env, thiz);
	auto it = w->joints.find(id);
	if (it == w->joints.end() || it->second.joint->GetType() != e_revoluteJoint) return nullptr;
	return (b2RevoluteJoint*) it->second.joint;
}

JNIEXPORT void JNICALL FCW(jniRevoluteJointSetMotorEnabled)(JNIEnv* env, jobject thiz, jint id, jboolean enabled) {
	if (b2RevoluteJoint* j = revolute(env, thiz, id)) j->EnableMotor(enabled);
}

JNIEXPORT void JNICALL FCW(jniRevoluteJointSetMotorSpeed)(JNIEnv* env, jobject thiz, jint id, jfloat speed) {
	if (b2RevoluteJoint* j = revolute(env, thiz, id)) j->SetMotorSpeed(speed);
}

JNIEXPORT void JNICALL FCW(jniRevoluteJointSetMaxMotorTorque)(JNIEnv* env, jobject thiz, jint id, jfloat torque) {
	if (b2RevoluteJoint* j = revolute(env, thiz, id)) j->SetMaxMotorTorque(torque);
}

// Limits in degrees.
JNIEXPORT void JNICALL FCW(jniRevoluteJointSetLimits)(JNIEnv* env, jobject thiz, jint id, jfloat lower, jfloat upper) {
	if (b2RevoluteJoint* j = revolute(env, thiz, id)) {
		j->SetLimits(lower * b2_pi / 180.0f, upper * b2_pi / 180.0f);
		j->EnableLimit(true);
	}
}

JNIEXPORT void JNICALL FCW(jniDestroyBody)(JNIEnv* env, jobject thiz, jint id) {
	getWorld(env, thiz)->destroyBody(id);
}

JNIEXPORT void JNICALL FCW(jniDestroyJoint)(JNIEnv* env, jobject thiz, jint id) {
	getWorld(env, thiz)->destroyJoint(id);
}

// Impulse in N s with y down, point in pixels.
JNIEXPORT void JNICALL FCW(jniApplyLinearImpulse)(JNIEnv* env, jobject thiz, jint id, jfloat ix, jfloat iy, jfloat px, jfloat py) {
	if (b2Body* b = getWorld(env, thiz)->body(id)) b->ApplyLinearImpulse(b2Vec2(ix, -iy), toB2(px, py), true);
}

JNIEXPORT void JNICALL FCW(jniStep)(JNIEnv* env, jobject thiz, jfloat timeStep, jint numSteps) {
	World* w = getWorld(env, thiz);
	for (int i = 0; i < numSteps; i++) {
		w->stepGroundImpulse = 0.0f;
		w->world.Step(timeStep, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
		if (w->stepGroundImpulse > w->maxGroundImpulse) w->maxGroundImpulse = w->stepGroundImpulse;
	}
	std::vector<int> pickups;
	pickups.swap(w->pickups);
	float impulse = w->maxGroundImpulse;
	w->maxGroundImpulse = 0.0f;
	if (s_pickupCallback == nullptr) return;
	for (int id : pickups) {
		env->CallVoidMethod(thiz, s_pickupCallback, id);
		if (env->ExceptionCheck()) return;
	}
	if (impulse > 0.0f) env->CallVoidMethod(thiz, s_groundCallback, impulse);
}

JNIEXPORT jfloatArray JNICALL FCW(jniGetBodyPoses)(JNIEnv* env, jobject thiz) {
	World* w = getWorld(env, thiz);
	std::vector<float> out;
	for (auto& e : w->bodies) {
		b2Body* b = e.second;
		if (b->GetType() != b2_dynamicBody) continue;
		b2Vec2 p = b->GetPosition();
		out.push_back((float) e.first);
		out.push_back(p.x * PIXELS_PER_METRE);
		out.push_back(-p.y * PIXELS_PER_METRE);
		out.push_back(b->GetAngle() * 180.0f / b2_pi);
	}
	jfloatArray result = env->NewFloatArray((jsize) out.size());
	env->SetFloatArrayRegion(result, 0, (jsize) out.size(), out.data());
	return result;
}

JNIEXPORT jfloatArray JNICALL FCW(jniGetJointForces)(JNIEnv* env, jobject thiz, jfloat inverseTimeStep) {
	World* w = getWorld(env, thiz);
	std::vector<float> out;
	for (auto& e : w->joints) {
		if (!e.second.reportForce) continue;
		b2Vec2 f = e.second.joint->GetReactionForce(inverseTimeStep);
		out.push_back((float) e.first);
		out.push_back(f.x * FORCE_SCALE);
		out.push_back(-f.y * FORCE_SCALE);
	}
	jfloatArray result = env->NewFloatArray((jsize) out.size());
	env->SetFloatArrayRegion(result, 0, (jsize) out.size(), out.data());
	return result;
}

// ---------------------------------------------------------------- GumdropBridgeGameWorld

JNIEXPORT void JNICALL GBW(jniInitializeController)(JNIEnv* env, jclass cls) {
	s_pickupCallback = env->GetMethodID(cls, "jniCallback_pickupCollected", "(I)V");
	s_groundCallback = env->GetMethodID(cls, "jniCallback_groundCollision", "(F)V");
}

JNIEXPORT void JNICALL GBW(jniDestroyController)(JNIEnv*, jclass) {
}

// A static sensor circle.
JNIEXPORT void JNICALL GBW(jniAddPickUp)(JNIEnv* env, jobject thiz, jint id, jint, jint, jint cx, jint cy, jfloat radius,
		jint category, jint mask) {
	World* w = getWorld(env, thiz);
	b2Body* b = addBody(w, id, b2_staticBody, cx, cy, 0, 0, 0, false, 1);
	b2CircleShape shape;
	shape.m_radius = toM(radius);
	addFixture(b, shape, 0.0f, 0.0f, 0.0f, makeFilter(category, mask), true);
}

// Builds the cab, wheels (each on a revolute joint; the cab's four are driven), trailers and trailer
// joints at the spawn poses of the Java pieces registered under the given ids.
JNIEXPORT void JNICALL GBW(jniAddDeliveryTruck)(JNIEnv* env, jobject thiz, jint id, jint numWheels, jintArray wheelIdArray,
		jint numTrailers, jintArray trailerIdArray, jint numJoints, jintArray jointIdArray, jint, jint cx, jint cy,
		jfloat truckDensity, jfloat wheelDensity, jfloat truckGravityScale, jint category, jint mask) {
	World* w = getWorld(env, thiz);
	w->destroyTruck(id);
	w->truckCategory = (uint16) category;
	b2Filter filter = makeFilter(category, mask);
	Truck truck;
	std::vector<jint> wheelIds(numWheels), trailerIds(numTrailers), jointIds(numJoints);
	env->GetIntArrayRegion(wheelIdArray, 0, numWheels, wheelIds.data());
	env->GetIntArrayRegion(trailerIdArray, 0, numTrailers, trailerIds.data());
	env->GetIntArrayRegion(jointIdArray, 0, numJoints, jointIds.data());

	std::vector<jint> chassisIds(1, id);
	chassisIds.insert(chassisIds.end(), trailerIds.begin(), trailerIds.end());
	for (jint bodyId : chassisIds) {
		jobject o = gameObject(env, thiz, bodyId);
		b2Body* b = addBody(w, bodyId, b2_dynamicBody, intField(env, o, "m_b2CenterX"), intField(env, o, "m_b2CenterY"), 0, 0, 0, true, truckGravityScale);
		b2PolygonShape shape;
		shape.SetAsBox(toM(intField(env, o, "m_b2Width")) / 2.0f, toM(intField(env, o, "m_b2Height")) / 2.0f);
		addFixture(b, shape, truckDensity, 0.0f, 0.2f, filter, false);
		env->DeleteLocalRef(o);
		truck.chassis.push_back(b);
		truck.bodyIds.push_back(bodyId);
	}
	for (jint i = 0; i < numWheels; i++) {
		jobject o = gameObject(env, thiz, wheelIds[i]);
		jint wx = intField(env, o, "m_b2CenterX"), wy = intField(env, o, "m_b2CenterY");
		truck.wheelRadius = toM(intField(env, o, "m_b2Radius"));
		env->DeleteLocalRef(o);
		b2Body* b = addBody(w, wheelIds[i], b2_dynamicBody, wx, wy, 0, 0, 0, true, truckGravityScale);
		b2CircleShape shape;
		shape.m_radius = truck.wheelRadius;
		addFixture(b, shape, wheelDensity, 0.0f, WHEEL_FRICTION, filter, false);
		truck.wheels.push_back(b);
		truck.bodyIds.push_back(wheelIds[i]);
		b2RevoluteJointDef def;
		def.Initialize(i < 4 ? truck.chassis[0] : truck.chassis[1 + (i - 4) / 2], b, toB2(wx, wy));
		if (i < 4) {
			def.enableMotor = true;
			def.maxMotorTorque = WHEEL_MOTOR_TORQUE;
			truck.motors.push_back((b2RevoluteJoint*) w->world.CreateJoint(&def));
		}
		else w->world.CreateJoint(&def);
	}
	for (jint i = 0; i < numJoints; i++) {
		jobject o = gameObject(env, thiz, jointIds[i]);
		b2Body* a = w->body(bodyIdField(env, o, "m_bodyOne"));
		b2Body* b = w->body(bodyIdField(env, o, "m_bodyTwo"));
		b2DistanceJointDef def;
		def.Initialize(a, b, toB2(floatField(env, o, "m_b2PositionX1"), floatField(env, o, "m_b2PositionY1")),
				toB2(floatField(env, o, "m_b2PositionX2"), floatField(env, o, "m_b2PositionY2")));
		def.minLength = def.maxLength = def.length;
		def.collideConnected = true;
		env->DeleteLocalRef(o);
		w->addJoint(jointIds[i], def, false);
	}
	w->trucks[id] = truck;
}

JNIEXPORT void JNICALL GBW(jniDestroyDeliveryTruck)(JNIEnv* env, jobject thiz, jint id) {
	getWorld(env, thiz)->destroyTruck(id);
}

JNIEXPORT jfloat JNICALL GBW(jniGetDeliveryTruckSpeed)(JNIEnv* env, jobject thiz, jint id) {
	World* w = getWorld(env, thiz);
	auto it = w->trucks.find(id);
	return it == w->trucks.end() ? 0.0f : it->second.speed;
}

// Speed in metres per second forward (+x); the driven wheels roll at that speed.
JNIEXPORT void JNICALL GBW(jniSetDeliveryTruckSpeed)(JNIEnv* env, jobject thiz, jint id, jfloat speed) {
	World* w = getWorld(env, thiz);
	auto it = w->trucks.find(id);
	if (it == w->trucks.end()) return;
	it->second.speed = speed;
	for (b2RevoluteJoint* j : it->second.motors) j->SetMotorSpeed(-speed / it->second.wheelRadius);
	for (b2Body* b : it->second.wheels) b->SetAwake(true);
}

JNIEXPORT void JNICALL GBW(jniScaleDeliveryTruckDensity)(JNIEnv* env, jobject thiz, jint id, jfloat factor) {
	World* w = getWorld(env, thiz);
	auto it = w->trucks.find(id);
	if (it == w->trucks.end()) return;
	for (int bodyId : it->second.bodyIds) {
		b2Body* b = w->body(bodyId);
		for (b2Fixture* f = b->GetFixtureList(); f; f = f->GetNext()) f->SetDensity(f->GetDensity() * factor);
		b->ResetMassData();
	}
}

// Adds (vx, vy) m/s, y up, to every truck body.
JNIEXPORT void JNICALL GBW(jniJumpDeliveryTruck)(JNIEnv* env, jobject thiz, jint id, jfloat vx, jfloat vy) {
	World* w = getWorld(env, thiz);
	auto it = w->trucks.find(id);
	if (it == w->trucks.end()) return;
	for (int bodyId : it->second.bodyIds) {
		b2Body* b = w->body(bodyId);
		b->SetLinearVelocity(b->GetLinearVelocity() + b2Vec2(vx, vy));
	}
}

// Cab velocity in m/s, y up.
JNIEXPORT jfloat JNICALL GBW(jniGetDeliveryTruckVelocityX)(JNIEnv* env, jobject thiz, jint id) {
	b2Body* b = getWorld(env, thiz)->body(id);
	return b == nullptr ? 0.0f : b->GetLinearVelocity().x;
}

JNIEXPORT jfloat JNICALL GBW(jniGetDeliveryTruckVelocityY)(JNIEnv* env, jobject thiz, jint id) {
	b2Body* b = getWorld(env, thiz)->body(id);
	return b == nullptr ? 0.0f : b->GetLinearVelocity().y;
}

// True when the cab and every trailer are right of x and the cab is not below y (pixels, y down).
JNIEXPORT jboolean JNICALL GBW(jniIsDeliveryTruckPastPoint)(JNIEnv* env, jobject thiz, jint id, jfloat x, jfloat y) {
	World* w = getWorld(env, thiz);
	auto it = w->trucks.find(id);
	if (it == w->trucks.end()) return JNI_FALSE;
	for (b2Body* b : it->second.chassis) {
		if (b->GetPosition().x * PIXELS_PER_METRE < x) return JNI_FALSE;
	}
	return -it->second.chassis[0]->GetPosition().y * PIXELS_PER_METRE <= y ? JNI_TRUE : JNI_FALSE;
}

}
