package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeOpenFeintCustomFlow;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.Score;

/**
 * Wrapper around the OpenFeint service: online leaderboards, and replays sent along with scores
 * as blobs. Everything is off unless GumdropBridgeApplication.OPENFEINT_ENABLED is set and the
 * player allowed the service in GumdropBridgeOpenFeintCustomFlow.
 */
public class GumdropBridgeSocialSupport {
	/**
	 * SharedPreferences file that holds only the player's consent flag.
	 */
	public static final String PREFERENCES_NAME = "GumdropBridgeSocial";
	protected static final String KEY_FEINT_INTRO_ALLOWED = "feintIntroAllowed";
	
	//Leaderboard ids are this base plus the level id.
	public static final int LEADERBOARD_ID_BASE = 1000;
	
	/**
	 * Stays false until loaded from preferences in initializeFeint or set by setFeintIntroAllowed,
	 * so the service stays off before either runs.
	 */
	protected static boolean s_feintIntroAllowed = false;
	
	/**
	 * Starts the service; when it asks the player for approval, the custom flow is opened.
	 */
	public static void initializeFeint(Context context) {
		if (!GumdropBridgeApplication.OPENFEINT_ENABLED)
			return;
		
		// Loaded before initialize so that isFeintEnabled reflects the stored consent as soon as
		// the service starts; a player who never answered counts as not allowed.
		s_feintIntroAllowed = getPreferences(context).getBoolean(KEY_FEINT_INTRO_ALLOWED, false);
		
		OpenFeint.initialize(context, new OpenFeintDelegate() {
			@Override
			public boolean showCustomApprovalFlow(Context approvalContext) {
				Intent flowIntent = new Intent(approvalContext, GumdropBridgeOpenFeintCustomFlow.class);
				// The approval context need not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				flowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				approvalContext.startActivity(flowIntent);
				return true;
			}
		});
	}
	
	public static boolean isFeintEnabled() {
		return GumdropBridgeApplication.OPENFEINT_ENABLED && s_feintIntroAllowed;
	}
	
	/**
	 * Blocks while the best local bridge of each level with a submitted score is sent again, then
	 * marks the one-time score adjustment done.
	 */
	public static void updateOpenFeintScores(Context context) {
		if (isFeintEnabled()) {
			// Starts at 1, so level 0 is never resent. Only levels with both a local best and an
			// earlier submission are resent.
			for (int levelId = 1; levelId < GumdropBridgeLevels.getNumLevels(); levelId++) {
				String localScore = GumdropBridgePersistence.getLocalHighScore(context, levelId);
				
				if (localScore != null && GumdropBridgePersistence.getSubmittedHighScore(context, levelId) != null) {
					float score = FCUtility.getFloatFromCurrency(localScore);
					submitScoreForLevel(levelId, score, GumdropBridgePersistence.getHighestScoringSavedState(context, levelId));
					GumdropBridgePersistence.writeSubmittedHighScore(context, levelId, score);
				}
			}
		}
		
		// Written even when the service is off, so the adjustment counts as done and does not run
		// again.
		GumdropBridgePersistence.writeScoreAdjustmentLevel(context, 1);
	}
	
	/**
	 * The bridge goes along as the score's blob, encrypted with the level's key; the application's
	 * blob delegate decrypts it with the same key.
	 */
	public static void submitScoreForLevel(int levelId, float score, String jsonData) {
		if (!isFeintEnabled())
			return;
		
		// The integer score is hundredths: 10.00 becomes 1000, and 12.345 rounds to 1235.
		Score feintScore = new Score(Math.round(score * 100), FCUtility.getCurrencyFromFloat(score));
		feintScore.blob = FCUtility.xorEncrypt(jsonData, getXorKey(levelId)).getBytes();
		// Leaderboard ids go as strings, so level 3 is sent to "1003".
		feintScore.submitTo("" + getLeaderboardId(levelId));
	}
	
	public static int getLeaderboardId(int levelId) {
		return LEADERBOARD_ID_BASE + levelId;
	}
	
	/**
	 * Inverse of getLeaderboardId, for example 1003 gives level 3.
	 */
	public static int getLevelId(int leaderboardId) {
		return leaderboardId - LEADERBOARD_ID_BASE;
	}
	
	public static String getXorKey(int levelId) {
		// Level 1 gives "GumdropBridgeReplay7950" (1 * 7919 + 31). Submit and decrypt must derive
		// the same key, or stored blobs no longer decrypt.
		return "GumdropBridgeReplay" + (levelId * 7919 + 31);
	}
	
	public static void setFeintIntroAllowed(Context context, boolean allowed) {
		s_feintIntroAllowed = allowed;
		// commit() writes synchronously, so the flag is stored before this returns.
		getPreferences(context).edit().putBoolean(KEY_FEINT_INTRO_ALLOWED, allowed).commit();
	}
	
	protected static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
