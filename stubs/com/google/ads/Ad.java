// Stand-in for the AdMob SDK's Ad type, which can't be had here; written from its callers (only the type is used).
package com.google.ads;

public interface Ad
{
}
