/*
 * Holds one or more voice prompts that are spoken together, plus an absolute expiry time in
 * milliseconds. The player drops a queued clip whose deadline has passed, and Long.MAX_VALUE means
 * no deadline.
 */
package com.welrira.audio;

import com.welrira.logging.DebugLog;

public final class PromptSequence {
	
	public final VoicePrompt[] prompts;
	public final long expiresAt;

	private PromptSequence(VoicePrompt voicePrompt, long expiresAt) {
		this(new VoicePrompt[] { voicePrompt }, expiresAt);
	}

	/**
	 * Expires 2500 ms after creation.
	 */
	public static PromptSequence createShortLived(VoicePrompt voicePrompt) {
		return new PromptSequence(voicePrompt, System.currentTimeMillis() + 2500);
	}

	/**
	 * A single prompt that never expires.
	 */
	public PromptSequence(VoicePrompt voicePrompt) {
		this(voicePrompt, Long.MAX_VALUE);
	}

	public PromptSequence(VoicePrompt[] prompts, long expiresAt) {
		// Empty arrays are rejected with IllegalArgumentException, and a null array fails here
		// with NullPointerException.
		if (prompts.length == 0) {
			throw new IllegalArgumentException();
		}
		this.prompts = prompts;
		this.expiresAt = expiresAt;
	}

	/**
	 * Unlike the single-prompt public constructor, this one expires 2500 ms after creation.
	 */
	public PromptSequence(VoicePrompt[] prompts) {
		this(prompts, System.currentTimeMillis() + 2500);
	}

	@Override
	public final int hashCode() {
		int result = 17;
		if (prompts != null) {
			for (int length = prompts.length, i = 0; i < length; i++) {
				result = 31 * result + prompts[i].hashCode();
			}
		}
		return result;
	}

	/**
	 * Two sequences are equal when their prompts match element by element, and any other type
	 * gives false.
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof PromptSequence) {
			VoicePrompt[] compared = ((PromptSequence) obj).prompts;
			int length;
			if (compared.length == (length = prompts.length)) {
				result = true;
				for (int i = 0; i < length; i++) {
					if (prompts[i] == null ? compared[i] != null : !prompts[i].equals(compared[i])) {
						result = false;
						break;
					}
				}
			}
		} else {
			result = super.equals(obj);
		}
		return result;
	}

	@Override
	public final String toString() {
		DebugLog.isEnabled();
		return super.toString();
	}

}
