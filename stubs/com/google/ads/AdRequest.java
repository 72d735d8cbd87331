// Stand-in for the AdMob SDK's ad request, which can't be had here: no ad network is reachable, so the
// keywords go nowhere and the only error is a network one.
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		NETWORK_ERROR
	}

	public AdRequest addKeyword(String keyword)
	{
		return this;
	}
}
