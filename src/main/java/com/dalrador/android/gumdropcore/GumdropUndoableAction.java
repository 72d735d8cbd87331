/*
 * Records one added or removed toothpick so it can be undone, redone and saved. The public
 * constructor captures a live surface or support toothpick: its id, the ids and centers of its two
 * gumdrops with the lower id first, joint ids for surface toothpicks, and its resource cost.
 * toJSON and createFromJSON carry the same fields through a string, and the world is supplied on
 * load. undo and redo choose between addToothpick and removeToothpick by action type, and both
 * find objects in the shared game world only by the saved ids.
 */
package com.dalrador.android.gumdropcore;

import com.dalrador.android.fcgeneral.FCException;
import com.dalrador.android.fcgeneral.FCUndoableAction;
import com.dalrador.android.fcphysics2d.gameobjects.FCGameObject2D;
import com.dalrador.android.fcphysics2d.gameobjects.FCPhysicsObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GumdropUndoableAction implements FCUndoableAction
{
	/**
	 * redo and undo handle any value other than ACTION_TYPE_ADD_TOOTHPICK as a removal.
	 */
	public static final int ACTION_TYPE_ADD_TOOTHPICK = 1;
	public static final int ACTION_TYPE_REMOVE_TOOTHPICK = 2;

	public static final String JSON_KEY_ACTION_TYPE = "actionType";
	public static final String JSON_KEY_TOOTHPICK_TYPE = "toothpickType";
	public static final String JSON_KEY_TOOTHPICK_ID = "toothpickId";
	public static final String JSON_KEY_JOINT_ONE_ID = "jointOneId";
	public static final String JSON_KEY_JOINT_TWO_ID = "jointTwoId";
	public static final String JSON_KEY_GUMDROP_ONE_ID = "gumdropOneId";
	public static final String JSON_KEY_GUMDROP_TWO_ID = "gumdropTwoId";
	public static final String JSON_KEY_GUMDROP_ONE_CENTER_X = "gumdropOneCenterX";
	public static final String JSON_KEY_GUMDROP_ONE_CENTER_Y = "gumdropOneCenterY";
	public static final String JSON_KEY_GUMDROP_TWO_CENTER_X = "gumdropTwoCenterX";
	public static final String JSON_KEY_GUMDROP_TWO_CENTER_Y = "gumdropTwoCenterY";
	public static final String JSON_KEY_TOOTHPICK_RESOURCE_COST = "toothpickResourceCost";

	/**
	 * The world the action edits. It is not written to JSON, so createFromJSON must be given it,
	 * and while it is null addToothpick and removeToothpick do nothing.
	 */
	protected GumdropGameWorld m_gameWorld;

	protected int m_actionType;
	protected int m_toothpickType;
	protected int m_toothpickId;
	protected int m_jointOneId;
	protected int m_jointTwoId;
	protected int m_gumdropOneId;
	protected int m_gumdropTwoId;
	/**
	 * Gumdrop centers are kept so that a gumdrop missing from the world can be recreated where it
	 * stood.
	 */
	protected int m_gumdropOneCenterX;
	protected int m_gumdropOneCenterY;
	protected int m_gumdropTwoCenterX;
	protected int m_gumdropTwoCenterY;
	protected float m_toothpickResourceCost;

	/**
	 * Reads everything it needs from the live toothpick now. For a toothpick type other than
	 * surface or support, only the action type, toothpick type and toothpick id are set, and the
	 * other fields stay 0.
	 */
	public GumdropUndoableAction(
		GumdropGameWorld gameWorld, int actionType, int toothpickType, FCPhysicsObject toothpick)
	{
		m_gameWorld = gameWorld;
		m_actionType = actionType;
		m_toothpickType = toothpickType;
		m_toothpickId = toothpick.m_id;

		if (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == toothpickType)
		{
			SurfaceToothpick surfaceToothpick = (SurfaceToothpick) toothpick;

			// Each joint's first body is taken as the gumdrop it holds, so both joints must have
			// their gumdrop as body one or the cast fails.
			Gumdrop gumdropOne = (Gumdrop)surfaceToothpick.m_jointOne.m_bodyOne;
			Gumdrop gumdropTwo = (Gumdrop)surfaceToothpick.m_jointTwo.m_bodyOne;
			m_jointOneId = surfaceToothpick.m_jointOne.m_id;
			m_jointTwoId = surfaceToothpick.m_jointTwo.m_id;

			// The swap moves each joint id with its gumdrop. Example: jointOne on gumdrop 7 and
			// jointTwo on gumdrop 3 give gumdrop one 3 with jointTwo's id, and gumdrop two 7 with
			// jointOne's id.
			if (gumdropOne.m_id > gumdropTwo.m_id)
			{
				gumdropOne = gumdropTwo;
				m_jointOneId = m_jointTwoId;
				gumdropTwo = (Gumdrop)surfaceToothpick.m_jointOne.m_bodyOne;
				m_jointTwoId = surfaceToothpick.m_jointOne.m_id;
			}
			m_gumdropOneId = gumdropOne.m_id;
			m_gumdropOneCenterX = gumdropOne.m_centerX;
			m_gumdropOneCenterY = gumdropOne.m_centerY;
			m_gumdropTwoId = gumdropTwo.m_id;
			m_gumdropTwoCenterX = gumdropTwo.m_centerX;
			m_gumdropTwoCenterY = gumdropTwo.m_centerY;
			m_toothpickResourceCost = surfaceToothpick.m_resourceCost;
		}
		else if (GumdropGameWorld.TOOTHPICK_TYPE_SUPPORT == toothpickType)
		{
			SupportToothpick supportToothpick = (SupportToothpick) toothpick;

			Gumdrop gumdropOne = (Gumdrop)supportToothpick.m_bodyOne;
			Gumdrop gumdropTwo = (Gumdrop)supportToothpick.m_bodyTwo;
			// Gumdrops are stored with the lower id first.
			if (gumdropOne.m_id > gumdropTwo.m_id)
			{
				gumdropOne = gumdropTwo;
				gumdropTwo = (Gumdrop)supportToothpick.m_bodyOne;
			}

			// Support toothpicks store 0 for both joint ids, and addToothpick does not pass joint
			// ids for that type.
			m_jointOneId = 0;
			m_jointTwoId = 0;

			m_gumdropOneId = gumdropOne.m_id;
			m_gumdropOneCenterX = gumdropOne.m_centerX;
			m_gumdropOneCenterY = gumdropOne.m_centerY;
			m_gumdropTwoId = gumdropTwo.m_id;
			m_gumdropTwoCenterX = gumdropTwo.m_centerX;
			m_gumdropTwoCenterY = gumdropTwo.m_centerY;
			m_toothpickResourceCost = supportToothpick.m_resourceCost;
		}
	}

	/**
	 * Used by createFromJSON; it takes every field as given, with no reordering or checks.
	 */
	protected GumdropUndoableAction(
		GumdropGameWorld gameWorld, int actionType, int toothpickType, int toothpickId, int jointOneId,
		int jointTwoId, int gumdropOneId, int gumdropTwoId, int gumdropOneCenterX, int gumdropOneCenterY,
		int gumdropTwoCenterX, int gumdropTwoCenterY, float toothpickResourceCost)
	{
		m_gameWorld = gameWorld;
		m_actionType = actionType;
		m_toothpickType = toothpickType;
		m_toothpickId = toothpickId;
		m_jointOneId = jointOneId;
		m_jointTwoId = jointTwoId;
		m_gumdropOneId = gumdropOneId;
		m_gumdropTwoId = gumdropTwoId;
		m_gumdropOneCenterX = gumdropOneCenterX;
		m_gumdropOneCenterY = gumdropOneCenterY;
		m_gumdropTwoCenterX = gumdropTwoCenterX;
		m_gumdropTwoCenterY = gumdropTwoCenterY;
		m_toothpickResourceCost = toothpickResourceCost;
	}

	/**
	 * Every key must be present and numeric, because getInt throws JSONException otherwise, and
	 * that exception is rethrown as FCException carrying the raw string. The cost is read as a
	 * double and narrowed to float.
	 */
	public static GumdropUndoableAction createFromJSON(GumdropGameWorld gameWorld, String jsonString)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			int actionType = jsonObject.getInt(JSON_KEY_ACTION_TYPE);
			int toothpickType = jsonObject.getInt(JSON_KEY_TOOTHPICK_TYPE);
			int toothpickId = jsonObject.getInt(JSON_KEY_TOOTHPICK_ID);
			int jointOneId = jsonObject.getInt(JSON_KEY_JOINT_ONE_ID);
			int jointTwoId = jsonObject.getInt(JSON_KEY_JOINT_TWO_ID);
			int gumdropOneId = jsonObject.getInt(JSON_KEY_GUMDROP_ONE_ID);
			int gumdropTwoId = jsonObject.getInt(JSON_KEY_GUMDROP_TWO_ID);
			int gumdropOneCenterX = jsonObject.getInt(JSON_KEY_GUMDROP_ONE_CENTER_X);
			int gumdropOneCenterY = jsonObject.getInt(JSON_KEY_GUMDROP_ONE_CENTER_Y);
			int gumdropTwoCenterX = jsonObject.getInt(JSON_KEY_GUMDROP_TWO_CENTER_X);
			int gumdropTwoCenterY = jsonObject.getInt(JSON_KEY_GUMDROP_TWO_CENTER_Y);
			float toothpickResourceCost = (float)jsonObject.getDouble(JSON_KEY_TOOTHPICK_RESOURCE_COST);
			return new GumdropUndoableAction(
				gameWorld, actionType, toothpickType, toothpickId, jointOneId, jointTwoId,
				gumdropOneId, gumdropTwoId, gumdropOneCenterX, gumdropOneCenterY,
				gumdropTwoCenterX, gumdropTwoCenterY, toothpickResourceCost);
		}
		catch (JSONException e)
		{
			throw new FCException(
				"Exception while loading a GumdropUndoableAction from a JSON string: " +
				e + "\n\n\nJSON String: " + jsonString);
		}
	}

	/**
	 * Writes the same twelve keys that createFromJSON reads, so the two round-trip, but the world
	 * is left out. The float cost is widened to double on put.
	 */
	public String toJSON()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put(JSON_KEY_ACTION_TYPE, m_actionType);
			jsonObject.put(JSON_KEY_TOOTHPICK_TYPE, m_toothpickType);
			jsonObject.put(JSON_KEY_TOOTHPICK_ID, m_toothpickId);
			jsonObject.put(JSON_KEY_JOINT_ONE_ID, m_jointOneId);
			jsonObject.put(JSON_KEY_JOINT_TWO_ID, m_jointTwoId);
			jsonObject.put(JSON_KEY_GUMDROP_ONE_ID, m_gumdropOneId);
			jsonObject.put(JSON_KEY_GUMDROP_TWO_ID, m_gumdropTwoId);
			jsonObject.put(JSON_KEY_GUMDROP_ONE_CENTER_X, m_gumdropOneCenterX);
			jsonObject.put(JSON_KEY_GUMDROP_ONE_CENTER_Y, m_gumdropOneCenterY);
			jsonObject.put(JSON_KEY_GUMDROP_TWO_CENTER_X, m_gumdropTwoCenterX);
			jsonObject.put(JSON_KEY_GUMDROP_TWO_CENTER_Y, m_gumdropTwoCenterY);
			jsonObject.put(JSON_KEY_TOOTHPICK_RESOURCE_COST, m_toothpickResourceCost);
		}
		catch (JSONException e)
		{
			throw new FCException("Exception while serializing a GumdropUndoableAction to a JSON string: " + e);
		}

		return jsonObject.toString();
	}

	public void redo()
	{
		if (ACTION_TYPE_ADD_TOOTHPICK == m_actionType)
		{
			addToothpick();
		}
		else
		{
			removeToothpick();
		}
	}

	public void undo()
	{
		if (ACTION_TYPE_ADD_TOOTHPICK == m_actionType)
		{
			removeToothpick();
		}
		else
		{
			addToothpick();
		}
	}

	/**
	 * Gumdrops are looked up by id and reused when present, so toothpicks sharing a gumdrop stay
	 * joined to the same object, and a missing gumdrop is added back at its saved center with the
	 * default radius. The saved toothpick and joint ids are reused so that later undo and redo
	 * steps find the same objects by id.
	 */
	protected void addToothpick()
	{
		if (null != m_gameWorld)
		{
			Gumdrop gumdropOne;
			Gumdrop gumdropTwo;
			FCGameObject2D existingGumdrop;

			// Missing gumdrops are recreated with a radius of 20.
			existingGumdrop = m_gameWorld.getGameObject(m_gumdropOneId);
			if (null != existingGumdrop)
			{
				// The cast assumes that whatever is stored at this id is a gumdrop.
				gumdropOne = (Gumdrop)existingGumdrop;
			}
			else
			{
				gumdropOne = m_gameWorld.addGumdrop(
					m_gumdropOneId, m_gumdropOneCenterX, m_gumdropOneCenterY, GumdropGameWorld.DEFAULT_GUMDROP_RADIUS, false);
			}

			existingGumdrop = m_gameWorld.getGameObject(m_gumdropTwoId);
			if (null != existingGumdrop)
			{
				gumdropTwo = (Gumdrop)existingGumdrop;
			}
			else
			{
				gumdropTwo = m_gameWorld.addGumdrop(
					m_gumdropTwoId, m_gumdropTwoCenterX, m_gumdropTwoCenterY, GumdropGameWorld.DEFAULT_GUMDROP_RADIUS, false);
			}

			// Any type other than surface, including an unknown one, is added as a support
			// toothpick.
			if (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == m_toothpickType)
			{
				m_gameWorld.addSurfaceToothpick(
					m_toothpickId, m_jointOneId, m_jointTwoId, gumdropOne, gumdropTwo, m_toothpickResourceCost);
			}
			else
			{
				m_gameWorld.addSupportToothpick(
					m_toothpickId, gumdropOne, gumdropTwo, m_toothpickResourceCost);
			}
		}
	}

	/**
	 * Looks the toothpick up by its saved id, so it must still be in the world under that id; an
	 * unknown toothpick type does nothing.
	 */
	protected void removeToothpick()
	{
		if (null != m_gameWorld)
		{
			if (GumdropGameWorld.TOOTHPICK_TYPE_SURFACE == m_toothpickType)
			{
				SurfaceToothpick surfaceToothpick = (SurfaceToothpick)m_gameWorld.getGameObject(m_toothpickId);
				m_gameWorld.removeSurfaceToothpick(surfaceToothpick);
			}
			else if (GumdropGameWorld.TOOTHPICK_TYPE_SUPPORT == m_toothpickType)
			{
				SupportToothpick supportToothpick = (SupportToothpick)m_gameWorld.getGameObject(m_toothpickId);
				m_gameWorld.removeSupportToothpick(supportToothpick);
			}
		}
	}
}
