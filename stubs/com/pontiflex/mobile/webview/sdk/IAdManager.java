// Stand-in for the Pontiflex SDK's ad manager, which can't be had here; the free application only declares
// a field of this type, so it has no members.
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager
{
}
