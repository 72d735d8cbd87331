// Stand-in for the Greystripe SDK's full-screen ad, which can't be had here: no ad network is reachable, so
// an ad is never ready and the game shows its own house ad instead.
package com.greystripe.sdk;

import android.content.Context;

public class GSFullscreenAd
{
	public GSFullscreenAd(Context context, String appId)
	{
	}

	public void fetch()
	{
	}

	public boolean isAdReady()
	{
		return false;
	}

	public void display()
	{
	}
}
