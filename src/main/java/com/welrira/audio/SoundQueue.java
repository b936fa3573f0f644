/*
 * Operations for queuing, stopping and releasing sound clips, returning the queued clip.
 */
package com.welrira.audio;

import java.util.List;

public interface SoundQueue {

	public SoundClip getSound(String phrase);
	public SoundClip enqueue(List<String> phrases, String voiceFolder, long deadline, SoundPriority priority, boolean stopCurrent);
	public void stopAll();
	public void release();

}
