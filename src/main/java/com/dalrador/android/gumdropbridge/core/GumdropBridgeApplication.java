package com.dalrador.android.gumdropbridge.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeLevelSelectActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayLockedActivity;
import com.openfeint.api.resource.Score;

//Application Scope
public class GumdropBridgeApplication extends Application{
	//Distribution channel ids.
	public static final int DISTRIBUTION_CHANNEL_ANDROID_MARKET = 0;
	public static final int DISTRIBUTION_CHANNEL_VERIZON_APP_STORE = 1;
	public static final int DISTRIBUTION_CHANNEL_AMAZON_APP_STORE = 2;
	//What distribution channel we are using.
	public static final int DISTRIBUTION_CHANNEL = 0;
	//OpenFeint enable/disable switch.
	public static final boolean OPENFEINT_ENABLED = false;
	/**
	 * Shared across instances; set at startup so a blob arriving within REPLAY_TIMER ms of launch
	 * is ignored.
	 */
	public static long s_lastReplayRequestTime;
	public static long REPLAY_TIMER = 1000;

	//Child classes can over-ride these to customize
	//the user interface
	/**
	 * @return The level select activity class to use.
	 */
	public Class<? extends GumdropBridgeLevelSelectActivity> getLevelSelectActivityClass(){
		return GumdropBridgeLevelSelectActivity.class;
	}
	/**
	 * @return The game activity class to use.
	 */
	public Class<? extends GumdropBridgeGameActivity> getGameActivityClass(){
		return GumdropBridgeGameActivity.class;
	}
	/**
	 * @return The replay activity class to use.
	 */
	public Class<? extends GumdropBridgeReplayActivity> getReplayActivityClass(){
		return GumdropBridgeReplayActivity.class;
	}

	//Child classes can over-ride these to customize the reporting
	//of free and paid APK versions.

	//The URI to open up to view THIS app's listing in the android
	//market.
	public Uri getThisVersionMarketUri(){
		return Uri.parse("market://details?id="+getPackageName());
	}
	//The URI to open up to view the full version of this app
	//in the android market.
	public Uri getFullVersionMarketUri(){
		return Uri.parse("market://details?id=com.dalrador.android.gumdropbridge.full");
	}
	//Same as above, just for the Amazon App Store.
	public Uri getThisVersionAmazonUri(){
		return Uri.parse("http://www.amazon.com/gp/mas/dl/android/"+getPackageName());
	}
	public Uri getFullVersionAmazonUri(){
		return Uri.parse("http://www.amazon.com/gp/mas/dl/android/com.dalrador.android.gumdropbridge.full");
	}

	//We initialize the OpenFeint delegates HERE so that they're set up
	//no matter what activity is currently up.
	@Override
	public void onCreate(){
		super.onCreate();
		s_lastReplayRequestTime = System.currentTimeMillis();
		//Initialize OpenFeint before a blob might need to be downloaded.
		GumdropBridgeSocialSupport.initializeFeint(this);
		Score.BlobDownloadedDelegate blobDelegate = new Score.BlobDownloadedDelegate(){
			@Override
			public void blobDownloadedForScore(Score score) {
				//Ignore requests arriving within REPLAY_TIMER of the
				//last one we responded to.
				long currentTime = System.currentTimeMillis();
				// Debounces repeated blob callbacks, e.g. two arriving 400 ms apart start only one
				// activity.
				if(currentTime-s_lastReplayRequestTime >= REPLAY_TIMER){
					s_lastReplayRequestTime = currentTime;
					Context applicationInstance = GumdropBridgeApplication.this.getApplicationContext();
					int levelId = GumdropBridgeSocialSupport.getLevelId(score.leaderboardId);
					String levelName = GumdropBridgeLevels.getLevelName(levelId);
					Intent replayIntent;
					// Replays open only for levels the player has a local high score on; otherwise
					// the locked screen is shown, keyed by LevelName rather than ReplayLevelName.
					if(GumdropBridgePersistence.getLocalHighScore(applicationInstance, levelId) != null){
						replayIntent = new Intent(applicationInstance, getReplayActivityClass());
						replayIntent.putExtra("LevelId", levelId);
						replayIntent.putExtra("ReplayLevelName", levelName);
						replayIntent.putExtra("ReplayUser", score.user.name);
						// The blob is decoded with a per-level key before being handed to the
						// replay activity as a string.
						String decryptedReplay = FCUtility.xorDecrypt(new String(score.blob), GumdropBridgeSocialSupport.getXorKey(levelId));
						replayIntent.putExtra("ReplayData", decryptedReplay);
						//Required when starting an activity from the application context.
						replayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}else{
						//This level has no local high score on this device.
						replayIntent = new Intent(applicationInstance, GumdropBridgeReplayLockedActivity.class);
						replayIntent.putExtra("LevelId", levelId);
						replayIntent.putExtra("LevelName", levelName);
						//Required when starting an activity from the application context.
						replayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					applicationInstance.startActivity(replayIntent);
				}
			}
		};
		// Registered in the application so replays open whichever activity is showing.
		Score.setBlobDownloadedDelegate(blobDelegate);
	}
}
