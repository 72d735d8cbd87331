/*
 * Full-screen house ad that showInterstitialAd opens. The upgrade button opens the full version's
 * market URI with an ACTION_VIEW intent and leaves this activity in place. The cancel button
 * finishes the activity.
 */
package com.dalrador.android.gumdropbridge.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrador.android.fcgeneral.activities.FCActivity;
import com.dalrador.android.gumdropbridge.R;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;

public class GumdropBridgeFreeHouseAdActivity extends FCActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.house_ad_activity_layout);
		
		Button upgradeButton = (Button)findViewById(R.id.houseAdActivityUpgradeButton);
		Button cancelButton = (Button)findViewById(R.id.houseAdActivityCancelButton);
		
		upgradeButton.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				// The cast requires the application object to be a GumdropBridgeApplication, which
				// the free application extends.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, ((GumdropBridgeApplication)getApplicationContext()).getFullVersionMarketUri());
		        startActivity(browserIntent);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
