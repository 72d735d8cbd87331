/*
 * Runs the replay screen with ads: a banner shows while the simulation runs and its frame hides
 * when it stops, every fourth closed replay brings an interstitial, and tapping the house ad opens
 * an upgrade dialog. The first run shows the house banner. Later runs request an AdMob banner at
 * most once per 30 seconds. A failed request, reported through the AdListener callbacks, brings
 * the house banner back until the next request.
 */
package com.dalrador.android.gumdropbridge.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalrador.android.gumdropbridge.R;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeReplayActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GumdropBridgeFreeReplayActivity extends GumdropBridgeReplayActivity implements AdListener
{
	/**
	 * Set by the first showBannerAd call; after that, runs try the AdMob banner instead of only
	 * the house ad.
	 */
	protected boolean m_houseBannerShown;
	/**
	 * Set when the last AdMob request failed and cleared on each new request; while set,
	 * showBannerAd leaves the AdMob view hidden.
	 */
	protected boolean m_bannerRequestFailed;
	protected ImageView m_houseAdView;
	protected AdView m_adMobAdView;
	/**
	 * Wall-clock time of the last AdMob request; starting at 0 makes the first refresh check
	 * always pass.
	 */
	protected long m_lastBannerRefreshTime;

	/**
	 * Static, so replays are counted across every instance of this screen in the process rather
	 * than per screen.
	 */
	protected static int s_replayCount = 0;
	protected static final long MINIMUM_BANNER_REFRESH_TIME = (30 * 1000);
	protected static final int INTERSTITIAL_FREQUENCY = 4;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		createAdMobAdView();

		m_lastBannerRefreshTime = 0;
		m_houseBannerShown = false;
		m_bannerRequestFailed = false;

		m_houseAdView = (ImageView) findViewById(R.id.houseAdView);
		m_houseAdView.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View view) {
			   		houseAdClicked();
		           } });
	}

	protected void createAdMobAdView()
	{
		m_adMobAdView = GumdropBridgeFreeAdSupport.createAdMobBannerAd(this);
		m_adMobAdView.setAdListener(this);
	}


	@Override
	public void runSimulation()
	{
		super.runSimulation();
		showBannerAd();
	}

	@Override
	public void stopSimulation()
	{
		super.stopSimulation();
		hideBannerAd();
	}

	@Override
	protected int getLayout()
	{
		return R.layout.game_activity_free_layout;
	}

	/**
	 * Counts one replay per call: the counter goes 1, 2, 3, then on the fourth call it reaches
	 * INTERSTITIAL_FREQUENCY, resets to 0 and the interstitial shows.
	 */
	protected void showInterstitialAd()
	{
		s_replayCount++;
		if (INTERSTITIAL_FREQUENCY == s_replayCount)
		{
			s_replayCount = 0;
		}
		if (0 == s_replayCount)
		{
			GumdropBridgeFreeAdSupport.showInterstitialAd(this);
		}
	}

	protected void houseAdClicked()
	{
		showRemoveAdsDialog();
	}

	protected void showBannerAd()
	{
		if (null == m_adMobAdView)
		{
			createAdMobAdView();
		}

		if (false == m_houseBannerShown)
		{
			m_houseBannerShown = true;
			GumdropBridgeFreeAdSupport.showHouseBannerAd(this);
			GumdropBridgeFreeAdSupport.showAdFrame(this);
		}
		else
		{
			// Example: a last request at 100000 ms and a current time of 120000 ms give 20000,
			// which is not over 30000, so no new request is made and the AdMob view shows only if
			// the earlier request did not fail.
			long currentTime = System.currentTimeMillis();
			long difference = currentTime - m_lastBannerRefreshTime; // In milliseconds.
			if (difference > MINIMUM_BANNER_REFRESH_TIME)
			{
				GumdropBridgeFreeAdSupport.hideHouseAd(this);
				m_adMobAdView.loadAd(GumdropBridgeFreeAdSupport.getAdMobAdRequest());
				m_lastBannerRefreshTime = currentTime;
				m_bannerRequestFailed = false;
			}
			if (false == m_bannerRequestFailed)
			{
				GumdropBridgeFreeAdSupport.showAdView(this);
			}
			GumdropBridgeFreeAdSupport.showAdFrame(this);
		}
	}

	protected void hideBannerAd()
	{
		GumdropBridgeFreeAdSupport.hideAdFrame(this);
	}

	public void showRemoveAdsDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Upgrade to Ad-Free");
		alert.setIcon(R.drawable.game_icon);

		View dialogView = inflateDialogView(R.layout.upgrade_to_ad_free_dialog_layout);
		alert.setView(dialogView);

		alert.setPositiveButton("Check it out!", new DialogInterface.OnClickListener() {
  		  public void onClick(DialogInterface dialog, int whichButton) {
			  Uri marketUri =
				  ((GumdropBridgeApplication)getApplicationContext()).getFullVersionMarketUri();
				  startActivity(new Intent(Intent.ACTION_VIEW, marketUri)); }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  } });

		// The pause comes before the dialog so the replay does not run on behind it; neither
		// button resumes it here.
		pauseSimulationIfRunning();

		alert.show();
	}

	@Override
	protected void onDestroy()
	{
		// Each closing of this screen counts as one replay toward the interstitial.
		showInterstitialAd();
		// The banner is let go with its screen, so it no longer holds the listener.
		m_adMobAdView.destroy();

		super.onDestroy();
	}

	public void onDismissScreen(Ad ad)
	{
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
	{
		// Keeps the AdMob view hidden on later runs until the next refresh sends a new request.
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
