/*
 * Listener for an announcement's start, stop or rejection, plus pause choices.
 */
package com.welrira.audio;

public interface PlaybackCallback {

	public void onStart();
	public void onStop();
	public void onRejected();
	public boolean shouldPrefixPause();
	public boolean shouldSuffixPause();

}
