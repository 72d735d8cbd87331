// Stand-in for the AdMob SDK's banner listener, which can't be had here; written from the free activities that implement it.
package com.google.ads;

public interface AdListener
{
	public void onDismissScreen(Ad ad);
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
	public void onLeaveApplication(Ad ad);
	public void onPresentScreen(Ad ad);
	public void onReceiveAd(Ad ad);
}
