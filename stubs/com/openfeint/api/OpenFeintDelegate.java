// Stand-in for the OpenFeint service's delegate (the service and its SDK can't be had here).
// Written from this project's callers only.
package com.openfeint.api;

import android.content.Context;

public abstract class OpenFeintDelegate {
	/**
	 * Asked when the player has not yet approved or declined the service.
	 * @return true if the application shows its own approval screen.
	 */
	public boolean showCustomApprovalFlow(Context context) {
		return false;
	}
}
