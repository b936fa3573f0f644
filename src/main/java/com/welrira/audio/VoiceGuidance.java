/*
 * Turns prompt sequences into lists of phrase names with the selected voice's composer and queues
 * them on a CallbackPlayerThread with a priority and a deadline. It also serves as that player's
 * VolumeSource, raising the volume with speed and reporting itself active while speaking or during
 * a phone call, which makes the player discard queued clips. Callers may attach a
 * PlaybackCallback, which stays in pendingCallbacks until its clip ends.
 */
package com.welrira.audio;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.util.Pair;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welrira.audio.voices.InstructionComposer;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.services.core.DrivingStatsManager;
import com.welrira.services.core.SettingsManager;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoiceGuidance implements VolumeSource, Announcer {

    public final Context context;
    public final SettingsManager settings;
    public final CallStateListener callStateListener;
    public volatile boolean speaking;
    /**
     * Set by CallStateListener and true while ringing or off-hook.
     */
    volatile boolean inCall;
    public SoundQueue player;

    /**
     * Keyed by queued clip; the player thread reads it when a clip starts and removes the entry
     * when it ends.
     */
    final Map<SoundClip, Pair<PlaybackCallback, List<String>>> pendingCallbacks = Collections.synchronizedMap(new HashMap<SoundClip, Pair<PlaybackCallback, List<String>>>());
    private final AudioManager audioManager;
    private final DefaultSettingsStore prefs;
    private final int[] speedThresholds;
    private Boolean savedSpeakerphone;

    public VoiceGuidance(Context context, SettingsManager settings) {
    	this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        this.settings = settings;
        this.prefs = new DefaultSettingsStore(context);
        // Speed thresholds, indexed by the threshold setting in getVolume.
        this.speedThresholds = context.getResources().getIntArray(R.array.speed_thresholds_int);
        callStateListener = new CallStateListener((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), this);
        // The voice samples are stored as MP3 (VoiceSampleStore.format); this guidance sets the
        // volume and tells the callbacks when a clip starts and ends.
        player = new CallbackPlayerThread(this, context, AudioFormat.MP3, this);
        if (savedSpeakerphone != null) {
            audioManager.setSpeakerphoneOn(savedSpeakerphone);
            savedSpeakerphone = null;
        }
    }

    private boolean isTurnSoundEnabled() {
		return prefs.getBoolean(RegistryKeys.SOUND_ADD_TURN_SOUND);
	}

	/**
	 * Holds its owner weakly, so being registered with TelephonyManager does not keep the guidance
	 * reachable, and events that arrive after the owner is collected are ignored.
	 */
	public static final class CallStateListener extends PhoneStateListener {

        public final WeakReference<VoiceGuidance> owner;
        public final TelephonyManager telephony;

        CallStateListener(TelephonyManager telephony, VoiceGuidance owner) {
            this.telephony = telephony;
            this.owner = new WeakReference<VoiceGuidance>(owner);
            telephony.listen(this, LISTEN_CALL_STATE);
            // Seeds inCall with the current call state instead of waiting for the first change.
            onCallStateChanged(telephony.getCallState(), null);
        }

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            VoiceGuidance dis = owner.get();
            if (dis != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        dis.inCall = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        dis.inCall = true;
                        break;
                }
            }
        }
    }

    /**
     * The base volume is 1 minus the attenuation chosen by the auto-volume setting (1, 2 and 3
     * give 0.2, 0.4 and 0.6, anything else gives 0). The attenuated part is given back linearly
     * between the threshold speed and 130, capped at 1.
     */
    @Override
    public final float getVolume() {
        float attenuation;
        switch (prefs.getIntFromString(RegistryKeys.SOUND_AUTO_VOLUME)) {
            case 1:
                attenuation = 0.2f;
                break;
            case 2:
                attenuation = 0.4f;
                break;
            case 3:
                attenuation = 0.6f;
                break;
            default:
                attenuation = 0;
                break;
        }
        float baseVolume = 1 - attenuation;
        int threshold = prefs.getIntFromString(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD);
        // Clamps the threshold setting into the array's index range.
        float fixedThreshold = speedThresholds[Math.max(0, Math.min(threshold, speedThresholds.length - 1))];
        DrivingStatsManager stats = settings.drivingStats;
        float speed = stats.speed;
        // Uses the lower of the two speeds when both are known, whichever one is known otherwise,
        // and 0 when neither is.
        float gpsSpeed = stats.shortFilter.getAverageSpeed() * 3.6f;
        if (Float.isNaN(speed)) {
            speed = gpsSpeed;
        } else if (!Float.isNaN(gpsSpeed)) {
            speed = Math.min(speed, gpsSpeed);
        }
        // Example: attenuation 0.4 (base 0.6), threshold 50 and speed 90 give (90 - 50)/(130 - 50)
        // = 0.5, so 0.6 + 0.4 * 0.5 = 0.8; at 130 or more the result is 1.
        float normalizedSpeed = Math.max(0, ((Float.isNaN(speed) ? 0 : speed) - fixedThreshold) / (130 - fixedThreshold));
        return Math.min(1, (baseVolume + attenuation * normalizedSpeed));
    }

    /**
     * While this is true, the player drops queued clips.
     */
    @Override
    public final boolean isActive() {
        return speaking || inCall;
    }

    @Override
    public final void announce(PromptSequence prompt, int voiceExp) {
    	announceWithCallback(prompt, voiceExp, null);
    }

    /**
     * Does nothing, and does not notify cb, when no voice is selected or the voice has no
     * composer. The list gets an optional leading pause, then each prompt's phrases with i == 0
     * passed as true only for the first prompt, then a trailing pause and an optional extra one.
     */
    public final void announceWithCallback(PromptSequence prompt, int voiceExp, PlaybackCallback cb) {
        VoiceInfo voice = settings.voiceData.store.getSelectedVoice();
        InstructionComposer composer = null;
        String jsonPath = null;
        if (voice != null) {
            jsonPath = voice.id;
            composer = settings.voiceData.getVoice(voice);
        }
        if (composer != null) {
			List<String> sounds = buildQueue();
			if (cb != null && cb.shouldPrefixPause()) {
				sounds.add("pre-pause");
			}
			VoicePrompt[] promptAmbiguousPhraseses = prompt.prompts;
			for (int i = 0; i < promptAmbiguousPhraseses.length; i++) {
				VoicePrompt ambiguousPhrases = promptAmbiguousPhraseses[i];
				composer.compose(sounds, ambiguousPhrases, i == 0, isTurnSoundEnabled());
			}
			appendPause(sounds);
			if (cb != null && cb.shouldSuffixPause()) {
				sounds.add("pause");
			}
			SoundQueue pl = player;
			long expiresAt = prompt.expiresAt;
			SoundPriority soundPriority;
            // Priority code 0 maps to HIGH, 2 to LOW, and anything else to NORMAL.
            switch (voiceExp) {
                case 0:
                    soundPriority = SoundPriority.HIGH;
                    break;
                case 2:
                    soundPriority = SoundPriority.LOW;
                    break;
                default:
                    soundPriority = SoundPriority.NORMAL;
                    break;
            }
            // The synchronized map locks on itself, so holding it across enqueue and put makes the
            // player thread's lookup in onClipStart wait until the callback is registered.
            synchronized (pendingCallbacks) {
            SoundClip clip = pl.enqueue(sounds, jsonPath, expiresAt, soundPriority, false);
			if (cb != null) {
				if (clip != null) {
					pendingCallbacks.put(clip, new Pair<PlaybackCallback, List<String>>(cb, sounds));
				} else {
					// A null clip means nothing was queued, so the caller gets onRejected instead
					// of onStart.
					cb.onRejected();
				}
			}
            }
		}
    }

    /**
     * Speaks one prompt at once: HIGH priority, no deadline, and stopCurrent true, which stops
     * playback and clears the queue first; no callback is attached.
     */
    @Override
    public final void announcePhrase(VoicePrompt voicePrompt) {
        VoiceInfo voice = this.settings.voiceData.store.getSelectedVoice();
        String phrasesJsonPath = null;
        InstructionComposer composer = null;

        if (voice != null) {
            phrasesJsonPath = voice.id;
            composer = this.settings.voiceData.getVoice(voice);
        }

        if (composer != null) {
            List<String> sounds = buildQueue();
            composer.compose(sounds, voicePrompt, true, isTurnSoundEnabled());
            appendPause(sounds);
            this.player.enqueue(sounds, phrasesJsonPath, Long.MAX_VALUE, SoundPriority.HIGH, true);
        }
    }

    private static void appendPause(List<String> sounds) {
        sounds.add("pause");
    }

    /**
     * Starts the list with a pause when audio goes to Bluetooth A2DP and the speakerphone is off.
     */
    private List<String> buildQueue() {
        List<String> sounds = new ArrayList<String>();
        if (audioManager.isBluetoothA2dpOn() && !audioManager.isSpeakerphoneOn()) {
            sounds.add("pre-pause");
        }
        return sounds;
    }

    public final void stopPlayback() {
        player.stopAll();
    }

}
