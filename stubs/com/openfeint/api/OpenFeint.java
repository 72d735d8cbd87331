// Stand-in for the OpenFeint service (the service and its SDK can't be had here).
// Written from this project's callers only. It never signs in: it only asks the delegate for
// approval until the player approves or declines, and remembers that answer for the process.
package com.openfeint.api;

import android.content.Context;

public class OpenFeint {
	protected static boolean s_userAnswered;
	
	public static void initialize(Context context, OpenFeintDelegate delegate) {
		if (!s_userAnswered)
			delegate.showCustomApprovalFlow(context);
	}
	
	public static void userApprovedFeint() {
		s_userAnswered = true;
	}
	
	public static void userDeclinedFeint() {
		s_userAnswered = true;
	}
}
