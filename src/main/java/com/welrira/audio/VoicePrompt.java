/*
 * Value holder for one spoken prompt made of head, middle and tail phrases plus optional text.
 * Equality compares the phrases by reference and the text by value, and the hash combines all four
 * fields, with null counting as 0.
 */
package com.welrira.audio;

import com.welrira.audio.voices.Phrase;
import com.welrira.logging.DebugLog;

public final class VoicePrompt {

	public final Phrase head;
	public final Phrase middle;
	public final Phrase tail;
	public final String text;

	/**
	 * The single phrase goes in the middle, with empty head and tail and no text.
	 */
	public VoicePrompt(Phrase tts) {
		this(Phrase.EMPTY, tts, Phrase.EMPTY, null);
	}

	public VoicePrompt(Phrase head, Phrase middle, Phrase tail, String text) {
		this.head = head;
		this.middle = middle;
		this.tail = tail;
		this.text = text;
	}

	public VoicePrompt(Phrase head, Phrase middle, Phrase tail) {
		this(head, middle, tail, null);
	}

	@Override
	public final int hashCode() {
		int result = 1;
		result = 31 * result + (head == null ? 0 : head.hashCode());
		result = 31 * result + (middle == null ? 0 : middle.hashCode());
		result = 31 * result + (tail == null ? 0 : tail.hashCode());
		result = 31 * result + (text == null ? 0 : text.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj instanceof VoicePrompt) {
				VoicePrompt other = (VoicePrompt) obj;
				if (head != other.head) {
					result = false;
				} else if (middle != other.middle) {
					result = false;
				} else if (tail != other.tail) {
					result = false;
				} else if (text != other.text && (text == null || !text.equals(other.text))) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public final String toString() {
		DebugLog.isEnabled();
		return super.toString();
	}
	
}
