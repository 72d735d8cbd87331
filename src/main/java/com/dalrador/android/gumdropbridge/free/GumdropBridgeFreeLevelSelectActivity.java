/*
 * Level select for the free build: after launching a level it shows an interstitial whenever the
 * stored play count is a multiple of four. For example, a count of 8 gives 8 % 4 = 0 and an ad, 9
 * gives none, and a count of 0 also gives one.
 */
package com.dalrador.android.gumdropbridge.free;

import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.activities.GumdropBridgeLevelSelectActivity;

public class GumdropBridgeFreeLevelSelectActivity extends GumdropBridgeLevelSelectActivity
{
	public static final int INTERSTITIAL_FREQUENCY = 4;
	
	protected void launchLevel(int levelNum)
	{
		super.launchLevel(levelNum);
		
		int currentPlayCount = GumdropBridgePersistence.getPlayCount(this);
		if ((currentPlayCount % INTERSTITIAL_FREQUENCY) == 0)
		{
			GumdropBridgeFreeAdSupport.showInterstitialAd(this);
		}
	}
}
