// Stand-in for the OpenFeint service's Score (the service and its SDK can't be had here).
// Written from this project's callers only. Nothing is ever uploaded: the player never signs in.
// The blob delegate the application registers is kept, so a replay can be delivered by calling it.
package com.openfeint.api.resource;

public class Score {
	public static abstract class BlobDownloadedDelegate {
		public void blobDownloadedForScore(Score score) {
		}
	}
	
	protected static BlobDownloadedDelegate s_blobDownloadedDelegate;
	
	public long score;
	public String displayText;
	public int leaderboardId;
	public User user;
	public byte[] blob;
	
	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}
	
	public static void setBlobDownloadedDelegate(BlobDownloadedDelegate delegate) {
		s_blobDownloadedDelegate = delegate;
	}
	
	public static BlobDownloadedDelegate getBlobDownloadedDelegate() {
		return s_blobDownloadedDelegate;
	}
	
	//Not signed in, so the score goes nowhere.
	public void submitTo(String leaderboardId) {
	}
}
