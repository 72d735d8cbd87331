// Stand-in for the AdMob SDK's banner size, which can't be had here; only the BANNER size the code asks for.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();

	private AdSize()
	{
	}
}
