/*
 * Static helpers for the free build's ads. They show or hide banner-related views by id in the
 * given activity, build AdMob banner views and keyword-tagged requests, and choose between a
 * Greystripe full-screen ad and an in-app house ad activity. Greystripe keeps one prefetched ad in
 * a static field. initializeGreystripe must run first, which the free application does in its
 * onCreate, and each successful display replaces that ad with a fresh fetch. Every view helper
 * casts the looked-up view, so the activity's layout must contain these ids with matching view
 * types.
 */
package com.dalrador.android.gumdropbridge.free;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.gumdropbridge.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.greystripe.sdk.GSFullscreenAd;

import java.util.Random;

public class GumdropBridgeFreeAdSupport
{	
	public static final String AD_KEYWORDS = "android games smartphone puzzle gaming";
	/**
	 * Split on runs of whitespace into five keywords: "android", "games", "smartphone", "puzzle"
	 * and "gaming".
	 */
	public static final String[] AD_KEYWORDS_SPLIT = AD_KEYWORDS.split("\\s+");
	public static final boolean TESTING_ENABLED = false;
	
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_ADMOB = 1;
	public static final int NETWORK_MILLENNIAL = 2;
	public static final int NETWORK_ADSENSE = 3;
	public static final int NETWORK_GREYSTRIPE = 4;
	public static final int NETWORK_ADWHIRL = 5;
	public static final int NETWORK_PONTIFLEX = 6;
	
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	public static final float HOUSE_AD_FREQUENCY = 0.1f;
	/**
	 * Compared with a uniform random float in showInterstitialAd, so roughly nine calls in ten try
	 * Greystripe first.
	 */
	public static final float GREYSTRIPE_FREQUENCY = 0.9f;
	public static final float PONTIFLEX_FREQUENCY = 0.0f;
	
	private static final String GREYSTRIPE_APP_ID = "YOUR_GREYSTRIPE_APP_ID";
	public static GSFullscreenAd s_greystripeFullScreenAd;
	
	/**
	 * showAdFrame and hideAdFrame toggle the adViewFrame container, while showAdView and
	 * hideAdView toggle only the adViewHolder. The game activity hides the whole banner by the
	 * frame alone, which keeps the holder's own state.
	 */
	public static void showAdFrame(Activity activity)
	{
		FrameLayout adHolder = (FrameLayout)activity.findViewById(R.id.adViewFrame);
		adHolder.setVisibility(View.VISIBLE);
	}
	
	public static void hideAdFrame(Activity activity)
	{
		FrameLayout adHolder = (FrameLayout)activity.findViewById(R.id.adViewFrame);
		adHolder.setVisibility(View.GONE);
	}
	
	public static void showAdView(Activity activity)
	{
		LinearLayout adHolder = (LinearLayout)activity.findViewById(R.id.adViewHolder);
		adHolder.setVisibility(View.VISIBLE);
	}
	
	public static void hideAdView(Activity activity)
	{
		LinearLayout adHolder = (LinearLayout)activity.findViewById(R.id.adViewHolder);
		adHolder.setVisibility(View.GONE);
	}
	
	public static void showHouseBannerAd(Activity activity)
	{
		ImageView houseView = (ImageView)activity.findViewById(R.id.houseAdView);
		houseView.setVisibility(View.VISIBLE);
	}
	
	public static void hideHouseAd(Activity activity)
	{
		ImageView houseView = (ImageView)activity.findViewById(R.id.houseAdView);
		houseView.setVisibility(View.GONE);
	}
	
	public static void setAdMobTestDevices(AdRequest adMobBannerRequest)
	{
		
	}
	
	public static void setAdMobKeywords(AdRequest adMobBannerRequest)
	{
		// Each keyword is added to the request separately.
		for (int i=0; i<AD_KEYWORDS_SPLIT.length; i++)
		{
			adMobBannerRequest.addKeyword(AD_KEYWORDS_SPLIT[i]);
		}
	}
	
	/**
	 * Builds a new request on each call. The game activity asks for one on each banner refresh.
	 */
	public static AdRequest getAdMobAdRequest()
	{
		AdRequest adRequest = new AdRequest();
		setAdMobTestDevices(adRequest);
		setAdMobKeywords(adRequest);
		return adRequest;
	}
	
	public static AdView createAdMobBannerAd(Activity activity)
	{
		LinearLayout adHolder = (LinearLayout)activity.findViewById(R.id.adViewHolder);
        
        // Creates a standard AdMob banner and attaches it to the adViewHolder, so that view must
        // exist in the activity's layout.
        AdView adMobAdView = new AdView(activity, AdSize.BANNER, ADMOB_PUBLISHER_ID);
    	// A 320 by 52 banner slot, converted through FCUtility.dpToPixels before use.
    	RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(FCUtility.dpToPixels(activity, 320), FCUtility.dpToPixels(activity, 52));
    	adHolder.addView(adMobAdView, adLayoutParams);
    	// Requests a redraw of the holder after the new child is added.
    	adHolder.invalidate();

    	return adMobAdView;
	}
	
	public static void showInterstitialAd(Activity activity)
	{
		Random r = new Random();
		// Example: 0.95 is not below 0.9, so the house ad activity opens. 0.30 tries Greystripe,
		// and if no ad is ready the house ad opens instead, so each call shows one of the two.
		float randomVal = r.nextFloat();
		
		if (randomVal < GREYSTRIPE_FREQUENCY)
		{
			boolean greyStripeStarted = showGreystripeInterstitialAd(activity);
			if (!greyStripeStarted)
			{
				showHouseInterstitialAd(activity);
			}
		}
		else
		{
			showHouseInterstitialAd(activity);
		}
	}
	
	public static void initializeGreystripe(Application application)
	{
		// Fetching starts at once so an ad can be ready by the time the first interstitial is
		// wanted.
		s_greystripeFullScreenAd = new GSFullscreenAd(application, GREYSTRIPE_APP_ID);
		s_greystripeFullScreenAd.fetch();
	}
	
	public static boolean showGreystripeInterstitialAd(Activity activity)
	{
		boolean result = false;
		
		// The field is null if initializeGreystripe never ran. In that case, or when the fetched
		// ad is not yet ready, false is returned so the caller falls back to the house ad.
		if (s_greystripeFullScreenAd != null)
		{
			if (s_greystripeFullScreenAd.isAdReady())
			{
				s_greystripeFullScreenAd.display();
				result = true;
				
				// A shown ad is replaced by a new one that starts fetching, so the next call has a
				// fresh ad loading.
				s_greystripeFullScreenAd = new GSFullscreenAd(activity.getApplication(), GREYSTRIPE_APP_ID);
				s_greystripeFullScreenAd.fetch();
			}
		}
		
		return result;
	}
	
	public static void showHouseInterstitialAd(Activity activity)
	{
		Intent houseAdIntent = new Intent(activity, GumdropBridgeFreeHouseAdActivity.class);
        activity.startActivity(houseAdIntent);
	}
}
