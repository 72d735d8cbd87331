/*
 * Application class for the free build. On startup it runs the base setup and then starts
 * prefetching a Greystripe interstitial. Its level-select, game and replay lookups return the
 * free-build activity subclasses. The nested LooperQuitter thread quits a given Looper about a
 * minute after it starts running.
 */
package com.dalrador.android.gumdropbridge.free;

import android.os.Looper;

import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeLevelSelectActivity;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayActivity;
import com.pontiflex.mobile.webview.sdk.IAdManager;

public class GumdropBridgeFreeApplication extends GumdropBridgeApplication
{
	protected IAdManager m_pontiflexAdManager;
	
	public void onCreate()
	{
		super.onCreate();
		GumdropBridgeFreeAdSupport.initializeGreystripe(this);
	}
	public Class<? extends GumdropBridgeLevelSelectActivity> getLevelSelectActivityClass() {return GumdropBridgeFreeLevelSelectActivity.class;}
	public Class<? extends GumdropBridgeGameActivity> getGameActivityClass() {return GumdropBridgeFreeGameActivity.class;}
	public Class<? extends GumdropBridgeReplayActivity> getReplayActivityClass() {return GumdropBridgeFreeReplayActivity.class;}
	
	
	class LooperQuitter extends Thread
	{
		/**
		 * 1000 ms × 60 = 60,000 ms, one minute.
		 */
		protected static final long LOOPER_QUIT_DURATION = 1000*60;
		
		protected Looper m_looper;
		
		public LooperQuitter(Looper looper)
		{
			m_looper = looper;
		}
		
		public void run()
		{
			// Sleeps in 5 s steps until the deadline. Any exception from sleep is swallowed and
			// the loop keeps waiting, so the quit lands at or up to one step past the minute.
			long endTime = System.currentTimeMillis()+LOOPER_QUIT_DURATION;
			while (System.currentTimeMillis() < endTime)
			{
				try
				{
					Thread.sleep(5000);
				}
				catch (Exception e)
				{
					
				}
			}
			
			m_looper.quit();
		}
	}
}
