/*
 * Fills the format with String.format before calling Log.d, so the formatting always runs, and a
 * format that does not match its arguments throws IllegalFormatException from here.
 */
package com.welrira.services.context;

import android.util.Log;

/**
 * Debug log of the context service: the message is the format filled with the arguments.
 */
final class ContextLog {

	private ContextLog() {
	}

	static void debug(String tag, String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}
}
