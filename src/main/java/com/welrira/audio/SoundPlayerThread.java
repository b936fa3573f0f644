/*
 * Plays queued sound clips one at a time on its own audio-priority handler thread. Callers add
 * clips under the queue lock and then post playNext, which takes the best clip when nothing is
 * playing, requests duckable transient focus and starts a MediaPlayer. The completion and error
 * listeners stop that player and post playNext again. Stopping defers the player's release and
 * onClipEnd by 300 ms on the same thread.
 */
package com.welrira.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.welrira.logging.DebugLog;
import com.welrira.services.core.VoiceSampleStore;

import java.io.File;
import java.util.List;
import java.util.PriorityQueue;

abstract class SoundPlayerThread extends HandlerThread implements AudioManager.OnAudioFocusChangeListener, SoundQueue {
	
	private static final String TAG = SoundPlayerThread.class.getSimpleName();

	protected final Context context;
	private final VolumeSource volumeSource;
	private final AudioFormat format;
	private final AudioManager audioManager;
	private final Handler handler;
	private final PriorityQueue<SoundClip> queue;
	/**
	 * Written on the handler thread and read from caller threads in clearQueue, so it is volatile.
	 */
	private volatile MediaPlayer player;
	private volatile SoundClip current;

	public SoundPlayerThread(Context context, AudioFormat format, VolumeSource volumeSource) {
		super("SoundPlayer", Process.THREAD_PRIORITY_AUDIO);
		this.context = context;
		this.format = format;
		this.volumeSource = volumeSource;
		queue = new PriorityQueue<SoundClip>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The thread must be started before getLooper, which waits until the looper exists.
		start();
		handler = new Handler(getLooper());
	}
	
	/**
	 * With stopCurrent, the playing clip is stopped and every queued clip is closed before this
	 * one is added.
	 */
	private SoundClip addClip(SoundClip clip, boolean stopCurrent) {
		synchronized (queue) {
			if (stopCurrent) {
				clearQueue();
			}
			queue.add(clip);
		}
		playNext();
		return clip;
	}

	/**
	 * Plays a sample from the shared sample folder at HIGH priority with no deadline, replacing
	 * everything queued; returns null without queuing when the file is missing.
	 */
	@Override
	public final SoundClip getSound(String phrase) {
		long nanoTime = System.currentTimeMillis();
		File file = new File(VoiceSampleStore.sampleFile(context), format.withExtension(phrase));
		if (file.exists()) {
			return addClip(new SoundClip(file, Long.MAX_VALUE, SoundPriority.HIGH, nanoTime), true);
		} else {
			return null;
		}
	}

	/**
	 * An empty list queues nothing and returns null; one phrase maps to a single file, while
	 * several go into a CompositeSoundClip.
	 */
	@Override
	public final SoundClip enqueue(List<String> phrases, String voiceFolder, long deadline, SoundPriority priority, boolean stopCurrent) {
		long nanoTime = System.currentTimeMillis();
		File dir = context.getFilesDir();
		SoundClip clip;
		switch (phrases.size()) {
			case 0:
				return null;
			case 1:
				clip = new SoundClip(dir, format, phrases.get(0), voiceFolder, deadline, priority, nanoTime);
				break;
			default:
				clip = new CompositeSoundClip(dir, format, phrases, voiceFolder, deadline, priority, nanoTime);
				break;
		}
		return addClip(clip, stopCurrent);
	}

	private void clearQueue() {
		stopPlayer(player);
		synchronized (queue) {
			for (SoundClip clip : queue) {
				clip.close();
			}
			queue.clear();
		}
	}

	@Override
	public final void stopAll() {
		clearQueue();
		playNext();
	}

	final void playNext() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				// Skips when a clip is still playing, because the listeners post playNext again
				// when it ends.
				if (!isPlayingSafely(player)) {
					SoundClip clip = pollNextClip();
					if (clip != null) {
						// When focus is refused, the clip is closed and dropped without
						// onClipStart or onClipEnd.
						if (audioManager.requestAudioFocus(SoundPlayerThread.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							clip.close();
						} else {
							player = new MediaPlayer();
							try {
								DebugLog.isEnabled();
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);
								clip.attachTo(player);
								player.prepare();
								player.setOnCompletionListener(new PlaybackCompletionListener(SoundPlayerThread.this, clip));
								player.setOnErrorListener(new PlaybackErrorListener(SoundPlayerThread.this, clip));
								current = clip;
								onClipStart(clip);
								setVolume(1.0f);
								player.start();
							} catch (Exception e) {
								Log.w(TAG, "Could not play clip", e);
								clip.close();
								player.release();
								current = null;
								audioManager.abandonAudioFocus(SoundPlayerThread.this);
								onClipEnd(clip);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * isPlaying throws IllegalStateException in some player states, and that case counts as not
	 * playing.
	 */
	private static boolean isPlayingSafely(MediaPlayer player) {
		boolean playing = false;
		if (player != null) {
			try {
				playing = player.isPlaying();
			} catch (IllegalStateException e) {
				// player not in a valid state
			}
		}
		return playing;
	}

	private SoundClip pollNextClip() {
		synchronized (queue) {
			SoundClip clip = null;
			// Keeps polling, and closes each clip whose deadline has passed, along with any clip
			// polled while the volume source reports active, so an active source drains the whole
			// queue. Example: a clip with deadline 1000 polled at time 1500 is closed and the next
			// one is tried.
			do {
				if (clip != null) {
					clip.close();
				}
				if (queue.isEmpty()) {
					clip = null;
					break;
				} else {
					clip = queue.poll();
				}
			} while ((clip.deadline != Long.MAX_VALUE && clip.deadline < System.currentTimeMillis()) || volumeSource.isActive());
			return clip;
		}
	}

	/**
	 * Captures and clears current at once, so the deferred runnable reports the clip that was
	 * stopped 300 ms earlier. Focus is abandoned even when player is null.
	 */
	void stopPlayer(final MediaPlayer player) {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			final SoundClip clip = current;
			current = null;
			handler.postDelayed(new Runnable() {

				@Override
				public final void run() {
					player.release();
					onClipEnd(clip);
				}
			}, 300);
		}
		audioManager.abandonAudioFocus(this);
	}

	/**
	 * Runs after the work already posted: it releases the player, passes each file in the files
	 * directory to CompositeSoundClip.cleanUp and quits the looper, after which posted runnables
	 * no longer run.
	 */
	@Override
	public final void release() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				if (player != null) {
					player.release();
					onClipEnd(current);
					current = null;
				}
				File[] files = context.getFilesDir().listFiles();
				if (files != null) {
					for (File file : files) {
						CompositeSoundClip.cleanUp(file);
					}
				}
				getLooper().quit();
			}
		});
	}

	private void setVolume(float logicalVolume) {
		final MediaPlayer player = this.player;
		if (player != null) {
			float overallVolume = volumeSource.getVolume();
			// Example: a desired volume of 1.0 gives 1 - ln 1/ln 30 = 1.0, 0 gives 0, and 0.5
			// gives 1 - ln 15.5/ln 30 ≈ 0.19.
			float desiredVolume = overallVolume * logicalVolume;
			// maps the linear volume onto a logarithmic scale
			float convertedVolume = (float) (1.0 - Math.log(30.0f - desiredVolume * 29.0f) / Math.log(30.0));
			try {
				player.setVolume(convertedVolume, convertedVolume);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A full gain restores logical volume 1.0 and a duckable loss halves it; other focus changes
	 * are ignored.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				setVolume(1.0f);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				setVolume(0.5f);
				break;
		}
	}

	abstract void onClipStart(SoundClip clip);
	abstract void onClipEnd(SoundClip clip);

}
