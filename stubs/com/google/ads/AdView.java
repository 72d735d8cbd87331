// Stand-in for the AdMob SDK's banner view, which can't be had here. No ad network is reachable, so every
// loadAd tells the listener, after the call returns (as a network answer would), that no ad came.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad
{
	protected AdListener m_adListener;

	/**
	 * The size and unit id are ignored, unlike the SDK's banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	public void setAdListener(AdListener adListener)
	{
		m_adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (m_adListener != null)
				{
					m_adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
				}
			}
		});
	}

	/** Drops the listener, so an answer still on its way reaches no destroyed screen. */
	public void destroy()
	{
		m_adListener = null;
	}
}
