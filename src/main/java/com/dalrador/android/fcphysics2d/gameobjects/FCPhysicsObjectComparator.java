package com.dalrador.android.fcphysics2d.gameobjects;

import java.util.Comparator;

/**
 * Orders physics objects by position, then type, subtype and per-kind fields. Objects that tie on
 * all of these are separated by hash code, so only the same object (or a hash collision) compares
 * as 0.
 */
public class FCPhysicsObjectComparator implements Comparator<FCPhysicsObject>
{
	public int compare(FCPhysicsObject objectOne, FCPhysicsObject objectTwo)
	{
		// A tie here means equal sort keys, not the same instance, so the hash tiebreak below is
		// what lets distinct but identical-looking objects both stay in a sorted set.
		int compareDepth = compareObjects(objectOne,objectTwo);
		
		//Roundabout way of verifying that objectOne and objectTwo are equivalent.
		if (0 == compareDepth)
		{
			//Compare HashCodes to make sure they're the same object.
			compareDepth = compareHashes(objectOne, objectTwo);
		}
		
		return compareDepth;
	}
	
	/**
	 * Uses explicit comparisons rather than subtracting hashes, because hashOne - hashTwo can
	 * overflow and flip the sign.
	 */
	protected int compareHashes(FCPhysicsObject objectOne, FCPhysicsObject objectTwo)
	{
		int hashOne = objectOne.hashCode();
		int hashTwo = objectTwo.hashCode();
		
		int returnValue = 0;
		
		if (hashOne < hashTwo) returnValue = -1;
		else if (hashOne > hashTwo) returnValue = 1;
		
		return returnValue;
	}
	
	/**
	 * Returns 0 when the sort keys match. It is also called on the two bodies of revolute and weld
	 * joints, so a joint's order depends on its bodies' keys and not their identity.
	 */
	protected int compareObjects(FCPhysicsObject objectOne, FCPhysicsObject objectTwo)
	{
		//Sort on X first.
		float xOne = objectOne.getSortableX();
		float xTwo = objectTwo.getSortableX();
		
		// Float comparison: if either value is NaN, neither branch fires and the order falls
		// through to later keys.
		if (xOne < xTwo) return -1;
		else if (xOne > xTwo) return 1;
		
		//Sort on Y second.
		float yOne = objectOne.getSortableY();
		float yTwo = objectTwo.getSortableY();
		
		if (yOne < yTwo) return -1;
		else if (yOne > yTwo) return 1;
		
		// Type 0 is a group marker, 1 a body and 2 a joint, as the branches below use them.
		int typeOne = objectOne.getSortableObjectType();
		int typeTwo = objectTwo.getSortableObjectType();
		
		//Type 0: group markers.
		if ((FCGameObject2D.TYPE_NONE == typeOne) &&
			(FCGameObject2D.TYPE_NONE == typeTwo))
		{
			//If both objects are group markers, they're only the same if their hashcode is the same.
			return 0;
		}
		
		//Sort on group third.
		if (typeOne < typeTwo) return -1;
		else if (typeOne > typeTwo) return 1;
		
		//Sort on object subtype fourth.
		int subtypeOne = objectOne.getSortableObjectSubType();
		int subtypeTwo = objectTwo.getSortableObjectSubType();
		
		// Subtype 0 has no more fields to compare, so equal subtypes of 0 tie here.
		if (subtypeOne < subtypeTwo) return -1;
		else if (subtypeOne > subtypeTwo) return 1;
		else if (FCGameObject2D.SUBTYPE_NONE == subtypeOne) return 0;
				
		//Type 1: bodies.
		if ((FCGameObject2D.TYPE_BODY == typeOne) &&
			(FCGameObject2D.TYPE_BODY == typeTwo))
		{
			// These casts rely on type 1 always being an FCBodyObject; a type/class mismatch
			// throws ClassCastException.
			FCBodyObject bodyOne = (FCBodyObject)objectOne;
			FCBodyObject bodyTwo = (FCBodyObject)objectTwo;
				
			//If these are body groups, no more to compare after subtype unless it's a circle/rect,
			//in which case, start with width and height (circle radius and rect w/h) and on.
			if (FCBodyObject.SUBTYPE_GROUND_BODY == subtypeOne) return 0;
						
			//Sort on bodyType fifth.
			if (bodyOne.m_b2BodyType < bodyTwo.m_b2BodyType) return -1;
	 		else if (bodyOne.m_b2BodyType > bodyTwo.m_b2BodyType) return 1;
									
			//Sort on pieceType sixth.
			if (bodyOne.m_b2PieceType < bodyTwo.m_b2PieceType) return -1;
			else if (bodyOne.m_b2PieceType > bodyTwo.m_b2PieceType) return 1;
			
			//Sort on pieceSubType 7th.
			if (bodyOne.m_b2PieceSubtype < bodyTwo.m_b2PieceSubtype) return -1;
			else if (bodyOne.m_b2PieceSubtype > bodyTwo.m_b2PieceSubtype) return 1;
		
			//Sort on rotation 8th.
			if (bodyOne.m_b2RotationAngle < bodyTwo.m_b2RotationAngle) return -1;
			else if (bodyOne.m_b2RotationAngle > bodyTwo.m_b2RotationAngle) return 1;
			
			//If they're both circles...
			if (FCBodyObject.SUBTYPE_CIRCLE_BODY == subtypeOne)
			{
				// Subtype 3 is assumed to be FCCircleBodyObject and subtype 2 FCRectBodyObject,
				// matching the subtype each constructor passes up.
				FCCircleBodyObject circleOne = (FCCircleBodyObject)bodyOne;
				FCCircleBodyObject circleTwo = (FCCircleBodyObject)bodyTwo;
				
				//Sort on circle radius 9th.
				if (circleOne.m_b2Radius < circleTwo.m_b2Radius) return -1;
				else if (circleOne.m_b2Radius > circleTwo.m_b2Radius) return 1;
			}
			
			//Otherwise, check for rectangle.
			if (FCBodyObject.SUBTYPE_RECT_BODY == subtypeOne)
			{
				FCRectBodyObject rectOne = (FCRectBodyObject)bodyOne;
				FCRectBodyObject rectTwo = (FCRectBodyObject)bodyTwo;
				
				//Sort on rectangle width 9th.
				if (rectOne.m_b2Width < rectTwo.m_b2Width) return -1;
				else if (rectOne.m_b2Width > rectTwo.m_b2Width) return 1;
					
				//Sort of rectangle height 10th.
				if (rectOne.m_b2Height < rectTwo.m_b2Height) return -1;
				else if (rectOne.m_b2Height > rectTwo.m_b2Height) return 1;						
			}
		}
		
		//Type 2: joints.
		if ((FCGameObject2D.TYPE_JOINT == typeOne) &&
			(FCGameObject2D.TYPE_JOINT == typeTwo))
		{
			// Joint subtypes match their constructors: 1 is distance, 2 revolute
			// (FCRevoluteJointObject) and 3 weld (FCWeldJointObject).
			FCJointObject jointOne = (FCJointObject)objectOne;
			FCJointObject jointTwo = (FCJointObject)objectTwo;
			
			//Sort on pieceType fifth.
			if (jointOne.m_b2PieceType < jointTwo.m_b2PieceType) return -1;
			else if (jointOne.m_b2PieceType > jointTwo.m_b2PieceType) return 1;
			
			//Sort on pieceSubType sixth.
			if (jointOne.m_b2PieceSubtype < jointTwo.m_b2PieceSubtype) return -1;
			else if (jointOne.m_b2PieceSubtype > jointTwo.m_b2PieceSubtype) return 1;
			
			//If these are distance joints...
			if (FCJointObject.SUBTYPE_JOINT_DISTANCE == subtypeOne)
			{
				FCDistanceJointObject distanceJointOne = (FCDistanceJointObject)jointOne;
				FCDistanceJointObject distanceJointTwo = (FCDistanceJointObject)jointTwo;
								
				//Sort on x1 7th.
				if (distanceJointOne.m_b2PositionX1 < distanceJointTwo.m_b2PositionX1) return -1;
				else if (distanceJointOne.m_b2PositionX1 > distanceJointTwo.m_b2PositionX1) return 1;

				//Sort on x2 8th.
				if (distanceJointOne.m_b2PositionX2 < distanceJointTwo.m_b2PositionX2) return -1;
				else if (distanceJointOne.m_b2PositionX2 > distanceJointTwo.m_b2PositionX2) return 1;

				//Sort on y1 9th.
				if (distanceJointOne.m_b2PositionY1 < distanceJointTwo.m_b2PositionY1) return -1;
				else if (distanceJointOne.m_b2PositionY1 > distanceJointTwo.m_b2PositionY1) return 1;

				//Sort on y2 10th.
				if (distanceJointOne.m_b2PositionY2 < distanceJointTwo.m_b2PositionY2) return -1;
				else if (distanceJointOne.m_b2PositionY2 > distanceJointTwo.m_b2PositionY2) return 1;
			}
			
			//If these are revolute joints...
			if (FCJointObject.SUBTYPE_JOINT_REVOLUTE == subtypeOne)
			{
				FCRevoluteJointObject revoluteJointOne = (FCRevoluteJointObject)jointOne;
				FCRevoluteJointObject revoluteJointTwo = (FCRevoluteJointObject)jointTwo;
				
				//Sort on body one 7th
				int compareReturn = compareObjects(revoluteJointOne.m_bodyOne, revoluteJointTwo.m_bodyOne);
				// Only a nonzero result decides the order; a tie falls through to the second body.
				if (0 != compareReturn) return compareReturn;
				
				//Sort on bodyTwo 8th
				compareReturn = compareObjects(revoluteJointOne.m_bodyTwo, revoluteJointTwo.m_bodyTwo);
				if (0 != compareReturn) return compareReturn;
			}
			
			//If these are weld joints...
			if (FCJointObject.SUBTYPE_JOINT_WELD == subtypeOne)
			{
				FCWeldJointObject weldJointOne = (FCWeldJointObject)jointOne;
				FCWeldJointObject weldJointTwo = (FCWeldJointObject)jointTwo;
				
				//Sort on body one 7th
				int compareReturn = compareObjects(weldJointOne.m_bodyOne, weldJointTwo.m_bodyOne);
				if (0 != compareReturn) return compareReturn;
				
				//Sort on bodyTwo 8th
				compareReturn = compareObjects(weldJointOne.m_bodyTwo, weldJointTwo.m_bodyTwo);
				if (0 != compareReturn) return compareReturn;
			}
		}
		
		//If we've fallen through until here, objectOne and objectTwo are the same.
		
		return 0;
	}
}
