/*
 * Immutable record of one log line: id, time in milliseconds, category, source tag, message and
 * whether it was sent.
 */
package com.welrira.services.core.logs;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class LogEntry {
	public static final Comparator<LogEntry> TIME_ORDER = new Comparator<LogEntry>() {
		@Override
		public final int compare(LogEntry a, LogEntry b) {
			// Orders by ascending timestamp, comparing instead of subtracting so far-apart times
			// cannot overflow.
			return a.timestamp < b.timestamp ? -1 : a.timestamp == b.timestamp ? 0 : 1;
		}
	};
	public final long id;
	public final long timestamp;
	public final String category;
	public final String source;
	public final String message;
	public final boolean sent;
	
	public LogEntry(long id, long timestamp, String category, String source, String message, boolean isSent) {
		this.id = id;
		this.timestamp = timestamp;
		this.category = category;
		this.source = source;
		this.message = message;
		this.sent = isSent;
	}
	
	@Override
	@SuppressLint({"SimpleDateFormat"})
	public final String toString() {
		// Prints day/month/year time to milliseconds, then category, source and message, separated
		// by spaces.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(this.timestamp) +  ' ' +  this.category +  ' ' +  this.source +  ' ' +  this.message;
	}
}
