// Stand-in for the OpenFeint service's Dashboard (the service and its SDK can't be had here).
// Written from this project's callers only. There is no online leaderboard to show.
package com.openfeint.api.ui;

public class Dashboard {
	public static void openLeaderboard(String leaderboardId) {
	}
}
