/*
 * Stores the game's saved data in one private SharedPreferences file, each value under a fixed key
 * or under a prefix followed by the level id (and, for bridges, a save slot). Every read and write
 * goes through the typed getString/putString, getBoolean/putBoolean and getInt/putInt helpers,
 * each synchronized on the class. The multi-step operations adjustScores, unlockLevel and
 * hasAnyLevelValue hold that lock for their whole run. Writes use commit, so a value is stored
 * before the call returns.
 */
package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrador.android.fcgeneral.FCUtility;

/**
 * Saved player data (scores, bridges, unlocks, settings) kept in SharedPreferences. Every member
 * is static and synchronized, so game, worker and UI threads can call it together.
 * Strings default to null; levels above 0 stay locked until unlockLevel.
 */
public class GumdropBridgePersistence {
	/**
	 * Values written under a different file name would no longer be read, so this name must stay
	 * fixed.
	 */
	public static final String PREFERENCES_NAME = "GumdropBridgeData";
	
	/**
	 * Prefixes ending in "_" take the level id, so level 7's score is "localHighScore_7"; saved
	 * states add "_" and the slot, as in "savedState_7_2".
	 */
	protected static final String KEY_LOCAL_HIGH_SCORE			= "localHighScore_";
	protected static final String KEY_SUBMITTED_HIGH_SCORE		= "submittedHighScore_";
	protected static final String KEY_SAVED_STATE				= "savedState_";
	protected static final String KEY_HIGHEST_SCORING_STATE	= "highestScoringState_";
	protected static final String KEY_SOUND_ENABLED			= "soundEnabled";
	protected static final String KEY_SCORE_ADJUSTMENT_LEVEL	= "scoreAdjustmentLevel";
	protected static final String KEY_HIGHEST_UNLOCKED_LEVEL	= "highestUnlockedLevel";
	protected static final String KEY_MOST_RECENT_LEVEL		= "mostRecentlyPlayedLevel";
	protected static final String KEY_PLAY_COUNT				= "playCount";
	protected static final String KEY_SHOW_RATINGS_REQUEST		= "showRatingsRequest";
	protected static final String KEY_SHOW_PAUSE_ON_BREAK_TIP	= "showPauseOnBreakTip";
	protected static final String KEY_SHOW_PINCH_TO_ZOOM_TIP	= "showPinchToZoomTip";
	protected static final String KEY_SHOW_WEIGHT_BOOSTER_TIP	= "showWeightBoosterTip";
	protected static final String KEY_TUTORIAL_STEP			= "tutorialStep";
	
	/**
	 * Fetched on each call rather than cached; MODE_PRIVATE keeps the file to this app.
	 */
	protected static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	protected static synchronized String getString(Context context, String key) {
		// A missing key gives null, which callers treat as no value.
		return getPreferences(context).getString(key, null);
	}
	
	protected static synchronized void putString(Context context, String key, String value) {
		// commit writes synchronously before returning; its boolean result is not checked.
		getPreferences(context).edit().putString(key, value).commit();
	}
	
	protected static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}
	
	protected static synchronized void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
	
	protected static synchronized int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}
	
	protected static synchronized void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
	
	//Scores, as currency strings ("$12.34"); null when there is none.
	public static String getLocalHighScore(Context context, int levelId) {
		return getString(context, KEY_LOCAL_HIGH_SCORE + levelId);
	}
	
	/**
	 * Stored exactly as given, unlike writeSubmittedHighScore, which formats a float itself.
	 */
	public static void writeLocalHighScore(Context context, int levelId, String score) {
		putString(context, KEY_LOCAL_HIGH_SCORE + levelId, score);
	}
	
	public static String getSubmittedHighScore(Context context, int levelId) {
		return getString(context, KEY_SUBMITTED_HIGH_SCORE + levelId);
	}
	
	public static void writeSubmittedHighScore(Context context, int levelId, float score) {
		putString(context, KEY_SUBMITTED_HIGH_SCORE + levelId, FCUtility.getCurrencyFromFloat(score));
	}
	
	//Bridges, as the world's JSON.
	public static String getSavedState(Context context, int levelId, int saveSlot) {
		return getString(context, KEY_SAVED_STATE + levelId + "_" + saveSlot);
	}
	
	public static void writeSavedState(Context context, int levelId, String json, int saveSlot) {
		putString(context, KEY_SAVED_STATE + levelId + "_" + saveSlot, json);
	}
	
	public static String getHighestScoringSavedState(Context context, int levelId) {
		return getString(context, KEY_HIGHEST_SCORING_STATE + levelId);
	}
	
	public static void writeHighestScoringSavedState(Context context, int levelId, String json) {
		putString(context, KEY_HIGHEST_SCORING_STATE + levelId, json);
	}
	
	public static boolean getSoundEnabled(Context context) {
		// Sound is on until a value is first written.
		return getBoolean(context, KEY_SOUND_ENABLED, true);
	}
	
	public static void writeSoundEnabled(Context context, boolean enabled) {
		putBoolean(context, KEY_SOUND_ENABLED, enabled);
	}
	
	//1 once the one-time score adjustment is done.
	public static int getScoreAdjustmentLevel(Context context) {
		return getInt(context, KEY_SCORE_ADJUSTMENT_LEVEL, 0);
	}
	
	public static void writeScoreAdjustmentLevel(Context context, int level) {
		putInt(context, KEY_SCORE_ADJUSTMENT_LEVEL, level);
	}
	
	public static boolean doesUserHaveHighScores(Context context) {
		return hasAnyLevelValue(context, KEY_LOCAL_HIGH_SCORE);
	}
	
	public static boolean doesUserHaveSubmittedScores(Context context) {
		return hasAnyLevelValue(context, KEY_SUBMITTED_HIGH_SCORE);
	}
	
	protected static synchronized boolean hasAnyLevelValue(Context context, String keyPrefix) {
		// The level count is read from GumdropBridgeLevels on each pass, so ids at or above it are
		// never checked; the scan stops at the first stored value.
		for (int levelId = 0; levelId < GumdropBridgeLevels.getNumLevels(); levelId++) {
			if (getString(context, keyPrefix + levelId) != null)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Rewrites every stored score in the current currency form (two decimals, rounded). Marks the
	 * adjustment done unless submitted scores remain to be uploaded again, which
	 * GumdropBridgeSocialSupport.updateOpenFeintScores finishes.
	 */
	public static synchronized void adjustScores(Context context) {
		for (int levelId = 0; levelId < GumdropBridgeLevels.getNumLevels(); levelId++) {
			String localScore = getLocalHighScore(context, levelId);
			// A round trip through a float re-formats the string, so a score stored in an older
			// form is rewritten in the current one.
			if (localScore != null)
				writeLocalHighScore(context, levelId, FCUtility.getCurrencyFromFloat(FCUtility.getFloatFromCurrency(localScore)));
			
			String submittedScore = getSubmittedHighScore(context, levelId);
			// writeSubmittedHighScore formats the float itself, so the parsed value is passed on
			// as a float.
			if (submittedScore != null)
				writeSubmittedHighScore(context, levelId, FCUtility.getFloatFromCurrency(submittedScore));
		}
		
		// The loop above rewrites submitted scores but never removes them, so the level stays 0
		// here whenever any submitted score exists.
		if (!doesUserHaveSubmittedScores(context))
			writeScoreAdjustmentLevel(context, 1);
	}
	
	//Levels up to the highest unlocked one are playable; the tutorial (0) always is.
	public static synchronized void unlockLevel(Context context, int levelId) {
		// The mark only rises: with 3 stored, unlocking 2 changes nothing and unlocking 5 stores
		// 5. Being synchronized, two unlocks cannot interleave their read and write.
		if (levelId > getInt(context, KEY_HIGHEST_UNLOCKED_LEVEL, 0))
			putInt(context, KEY_HIGHEST_UNLOCKED_LEVEL, levelId);
	}
	
	public static boolean getLevelUnlocked(Context context, int levelId) {
		// With nothing stored the mark is 0, so level 0 and any lower id count as unlocked.
		return levelId <= getInt(context, KEY_HIGHEST_UNLOCKED_LEVEL, 0);
	}
	
	public static int getMostRecentlyPlayedLevel(Context context) {
		return getInt(context, KEY_MOST_RECENT_LEVEL, 0);
	}
	
	public static void writeMostRecentlyPlayedLevel(Context context, int levelId) {
		putInt(context, KEY_MOST_RECENT_LEVEL, levelId);
	}
	
	public static int getPlayCount(Context context) {
		return getInt(context, KEY_PLAY_COUNT, 0);
	}
	
	public static void writePlayCount(Context context, int count) {
		putInt(context, KEY_PLAY_COUNT, count);
	}
	
	public static boolean getShowRatingsRequest(Context context) {
		// The ratings request and every tip show until false is written.
		return getBoolean(context, KEY_SHOW_RATINGS_REQUEST, true);
	}
	
	public static void writeShowRatingsRequest(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_RATINGS_REQUEST, show);
	}
	
	public static boolean getShowPauseOnBreakTip(Context context) {
		return getBoolean(context, KEY_SHOW_PAUSE_ON_BREAK_TIP, true);
	}
	
	public static void writeShowPauseOnBreakTip(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_PAUSE_ON_BREAK_TIP, show);
	}
	
	public static boolean getShowPinchToZoomTip(Context context) {
		return getBoolean(context, KEY_SHOW_PINCH_TO_ZOOM_TIP, true);
	}
	
	public static void writeShowPinchToZoomTip(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_PINCH_TO_ZOOM_TIP, show);
	}
	
	public static boolean getShowWeightBoosterTip(Context context) {
		return getBoolean(context, KEY_SHOW_WEIGHT_BOOSTER_TIP, true);
	}
	
	public static void writeShowWeightBoosterTip(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_WEIGHT_BOOSTER_TIP, show);
	}
	
	//The tutorial's last checkpoint; 1 is a fresh start.
	public static int getTutorialStep(Context context) {
		// Defaults to 1 when nothing is stored.
		return getInt(context, KEY_TUTORIAL_STEP, 1);
	}
	
	public static void writeTutorialStep(Context context, int step) {
		putInt(context, KEY_TUTORIAL_STEP, step);
	}
}
