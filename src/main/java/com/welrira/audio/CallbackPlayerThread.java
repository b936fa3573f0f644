/*
 * Sound player that forwards each clip's start and end to the PlaybackCallback registered for that
 * clip in the guidance's pendingCallbacks map. Start only looks the entry up, while end removes
 * it, so a clip's onStop fires at most once.
 */
package com.welrira.audio;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.List;

public final class CallbackPlayerThread extends SoundPlayerThread {
	final VoiceGuidance guidance;

	public CallbackPlayerThread(VoiceGuidance guidance, Context context, AudioFormat format, VolumeSource volumeSource) {
		super(context, format, volumeSource);
		this.guidance = guidance;
	}

	@Override
	final void onClipStart(SoundClip clip) {
		Pair<PlaybackCallback, List<String>> pair = guidance.pendingCallbacks.get(clip);
		if (pair != null) {
			pair.first.onStart();
		}
	}

	@Override
	final void onClipEnd(SoundClip clip) {
		Pair<PlaybackCallback, List<String>> pair = guidance.pendingCallbacks.remove(clip);
		if (pair != null) {
			pair.first.onStop();
		}
	}
}
