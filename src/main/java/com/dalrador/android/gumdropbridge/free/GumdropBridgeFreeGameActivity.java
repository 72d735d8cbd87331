/*
 * Game activity for the free build that adds a banner and interstitials around play. The banner is
 * shown while the simulation runs and hidden when it stops or the world unloads. The first time it
 * is shown, the house image appears. After that, an AdMob banner is requested at most every 30 s,
 * and a failed request swaps the house image back in through the AdListener callback. Pressing
 * next level may show an interstitial, at most once every two minutes. Tapping the house banner
 * opens an upgrade dialog that links to the full version's market page.
 */
package com.dalrador.android.gumdropbridge.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalrador.android.fcphysics2d.FCPhysicsWorld2D;
import com.dalrador.android.gumdropbridge.R;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeGameWorld;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeGameActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GumdropBridgeFreeGameActivity extends GumdropBridgeGameActivity implements AdListener
{
	/**
	 * 1000 × 60 × 2 = 120,000 ms between interstitials, and 30,000 ms between banner requests.
	 */
	protected static final long MINIMUM_INTERSTITIAL_TIME = 1000*60*2;
	protected static final long MINIMUM_BANNER_REFRESH_TIME = 1000*30;
	
	protected AdView m_adMobAdView;

	protected long m_lastInterstitialDisplayTime;
	protected long m_lastBannerRefreshTime;
	/**
	 * Set by the first showBannerAd and reset only in onCreate, so only the first banner of this
	 * activity instance is the house image.
	 */
	protected boolean m_houseBannerShown;
	protected ImageView m_houseAdView;
	/**
	 * Set by onFailedToReceiveAd and cleared when a new request is sent. It keeps showBannerAd
	 * from re-showing the AdMob holder after a failure until the next refresh.
	 */
	protected boolean m_bannerRequestFailed;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		createAdMobAdView();
		
		m_lastBannerRefreshTime = 0;
		// Zero means the first time check always passes, because the current time minus 0 is far
		// more than two minutes or 30 s.
		m_lastInterstitialDisplayTime = 0;
		m_houseBannerShown = false;
		m_bannerRequestFailed = false;
		// The house image view must exist in game_activity_free_layout.
		m_houseAdView = (ImageView)findViewById(R.id.houseAdView);
		
		m_houseAdView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				houseAdClicked();
			}
		});
	}
	
	protected void createAdMobAdView()
	{
		m_adMobAdView = GumdropBridgeFreeAdSupport.createAdMobBannerAd(this);
    	m_adMobAdView.setAdListener(this);
	}
	
	public void runSimulation()
	{
		super.runSimulation();
		showBannerAd();
	}
	
	public void stopSimulation()
	{
		super.stopSimulation();
		hideBannerAd();
	}
	
	protected void onWorldUnloaded(FCPhysicsWorld2D world)
	{
		super.onWorldUnloaded(world);
		
		//This must be run from the UI thread
		Runnable hideTask = new Runnable()
		{			
			public void run()
			{
				hideBannerAd();
			}
		};
		// This unload hook may run off the UI thread, and view visibility must change on the UI
		// thread, so the hide is posted.
		runOnUiThread(hideTask);
	}
	
	public void nextLevelButtonPressed()
	{
		GumdropBridgeGameWorld gameWorld = (GumdropBridgeGameWorld) m_gameWorld;

		// An interstitial is considered only when a world is loaded. The base next-level handling
		// runs either way.
		if (isWorldLoaded() && gameWorld != null)
		{
			showInterstitialAd();
		}
		
		super.nextLevelButtonPressed();
	}
	
	protected int getLayout()
	{
		return R.layout.game_activity_free_layout;
	}
	
    protected void showInterstitialAd()
    {
    	long timeNow = System.currentTimeMillis();
    	long timePast = timeNow - m_lastInterstitialDisplayTime;
    	// Example: with the last interstitial at 0 s, a press at 90 s gives 90,000 ≤ 120,000 and
    	// nothing is shown. A press at 150 s shows one and stores that time. Skipped presses do
    	// not move the window.
    	if (timePast > MINIMUM_INTERSTITIAL_TIME)
    	{
    		m_lastInterstitialDisplayTime = timeNow;
    		GumdropBridgeFreeAdSupport.showInterstitialAd(this);
    	}
    }
    
    protected void houseAdClicked()
    {
    	showRemoveAdsDialog();
    }
    
    protected void showBannerAd()
    {
    	//If there's no AdView, something went wrong, build another and try it again
    	if (m_adMobAdView == null)
    	{
    		createAdMobAdView();
    	}
    	
    	//The first time a banner is shown, display the house ad instead of requesting an AdMob banner.
    	if (!m_houseBannerShown)
    	{
    		m_houseBannerShown = true;
    		
    		GumdropBridgeFreeAdSupport.showHouseBannerAd(this);
    		GumdropBridgeFreeAdSupport.showAdFrame(this);
    	}
    	else
    	{
    		long timeNow = System.currentTimeMillis();
        	long timePast = timeNow - m_lastBannerRefreshTime;
        	// Example: after a refresh at 10 s, running again at 25 s gives 15,000 ≤ 30,000. No
        	// new request is sent and the current banner is re-shown, unless the last request
        	// failed.
        	if (timePast > MINIMUM_BANNER_REFRESH_TIME)
        	{
        		GumdropBridgeFreeAdSupport.hideHouseAd(this);
    			m_adMobAdView.loadAd(GumdropBridgeFreeAdSupport.getAdMobAdRequest());
        		
        		m_lastBannerRefreshTime = timeNow;
        		m_bannerRequestFailed = false;
        	}
        	
        	// After a failed request the holder stays hidden and the house image that
        	// onFailedToReceiveAd made visible remains.
        	if (!m_bannerRequestFailed)
        	{
        		GumdropBridgeFreeAdSupport.showAdView(this);
        	}
        	GumdropBridgeFreeAdSupport.showAdFrame(this);
    	}
    }
    
    protected void hideBannerAd()
    {
    	// Only the frame is hidden, so the visibility of the AdMob holder and house image inside
    	// is kept for the next show.
    	GumdropBridgeFreeAdSupport.hideAdFrame(this);
    }
	
	public void showRemoveAdsDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

	    alert.setTitle("Upgrade to Ad-Free");
	    alert.setIcon(R.drawable.game_icon);
	    
	    View upgradeToAdFreeDialogLayout = inflateDialogView(R.layout.upgrade_to_ad_free_dialog_layout);
	    
	    alert.setView(upgradeToAdFreeDialogLayout);

	    alert.setPositiveButton("Check it out!", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton)
	    {
	    	// Each way out of the dialog (either button or a cancel) calls clearActiveDialog.
	    	clearActiveDialog();
	    	
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, ((GumdropBridgeApplication)getApplicationContext()).getFullVersionMarketUri());
			startActivity(browserIntent);
	    }
	    });

	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton)
	    {
	    	clearActiveDialog();
	    }
	    });
	    
	    alert.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
	    	public void onCancel(DialogInterface dialog)
	    	{
	    		clearActiveDialog();
	    	}
	    });
	    
	    // The simulation is paused before the dialog appears.
	    pauseSimulationIfRunning();
	    showAlert(alert, 0);
	}
	
	// AdListener methods
	public void onDismissScreen(Ad ad)
	{
		
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
	{
		// The AdView reports a failed request. The flag stops showBannerAd from showing the empty
		// holder until a new request is made after the 30 s gap.
		m_bannerRequestFailed = true;
		GumdropBridgeFreeAdSupport.hideAdView(this);
		GumdropBridgeFreeAdSupport.showHouseBannerAd(this);
	}
	
	public void onLeaveApplication(Ad ad)
	{
		
	}
	
	public void onPresentScreen(Ad ad)
	{
		
	}
	
	public void onReceiveAd(Ad ad)
	{
		
	}
}
