/*
 * One queued audio file with a priority, a deadline and the time it was queued. Its ordering puts
 * higher priority first and, within one priority, the earlier-queued clip first, which the
 * player's PriorityQueue depends on. attachTo opens the file and hands its descriptor to a
 * MediaPlayer, and close releases that stream afterwards.
 */
package com.welrira.audio;

import android.media.MediaPlayer;

import com.welrira.io.StreamUtils;
import com.welrira.services.core.VoiceSampleStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundClip implements Comparable<Object> {

	final long deadline;
	final long queuedAt;
	protected final File file;
	private final SoundPriority priority;
	private FileInputStream stream;

	/**
	 * Example: a HIGH clip queued at 200 sorts before a NORMAL clip queued at 100, because enum
	 * order is compared before time; Long.signum avoids casting a long difference to int.
	 */
	@Override
	public int compareTo(Object another) {
		SoundClip other = (SoundClip) another;
		int result = priority.compareTo(other.priority);
		if (result == 0) {
			result = Long.signum(queuedAt - other.queuedAt);
		}
		return result;
	}

	SoundClip(File dir, AudioFormat format, String phrase, String voiceFolder, long deadline, SoundPriority priority, long queuedAt) {
		this(resolveFile(dir, format, phrase, voiceFolder), deadline, priority, queuedAt);
	}

	SoundClip(File file, long deadline, SoundPriority priority, long queuedAt) {
		this.file = file;
		this.deadline = deadline;
		this.priority = priority;
		this.queuedAt = queuedAt;
	}

	void attachTo(MediaPlayer player) throws IOException {
		stream = new FileInputStream(file);
		player.setDataSource(stream.getFD());
	}

	void close() {
		StreamUtils.closeQuietly(stream);
		stream = null;
	}

	@Override
	public String toString() {
		return file.getName();
	}

	protected static File resolveFile(File dir, AudioFormat format, String phrase, String voiceFolder) {
		return new File(VoiceSampleStore.voiceFile(dir, voiceFolder), format.withExtension(phrase));
	}

}
