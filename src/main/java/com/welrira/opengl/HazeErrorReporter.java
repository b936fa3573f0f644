/*
 * Collects errors from worker threads and reports them in batches. Each distinct stack trace is
 * stored once with a count. Every fifteen minutes, starting fifteen minutes after construction, a
 * timer sends each stored error to the crash reporter as a silent report with its count and then
 * empties the map. The map's own lock guards it between onError callers and the timer thread.
 */
package com.welrira.opengl;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.crash.CrashReporter;
import com.welrira.crash.CrashReporterProvider;
import com.welrira.crash.CrashReportType;
import com.welrira.opengl.api.ThreadErrorHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class HazeErrorReporter implements ThreadErrorHandler {
	
	private final long reportIntervalMs = (long)(15 * 60 * 1000);
    
	private final class ErrorEntry {
		final Exception exception;
		final Thread thread;
		int count = 0;
		
		public ErrorEntry(Exception exception, Thread thread) {
			this.exception = exception;
			this.thread = thread;
		}
	}
	
	final HashMap<String, ErrorEntry> errors = new HashMap<String, ErrorEntry>();
	final CrashReporterProvider crashReporter;
	
	public HazeErrorReporter(CrashReporterProvider crashReporter) {
		this.crashReporter = crashReporter;
	    
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public final void run() {
				synchronized (errors) {
					if (errors.size() > 0) {
						CrashReporter reporter = HazeErrorReporter.this.crashReporter.getReporter();
						if (reporter != null) {
							for (Map.Entry<String, ErrorEntry> entry: errors.entrySet()) {
								ErrorEntry entryValue = entry.getValue();
								reporter.reportCrash(entryValue.thread, entryValue.exception, entryValue.count, CrashReportType.SILENT);
							}
						}
						// Cleared even when no reporter is available, so errors from that interval
						// are dropped.
						errors.clear();
					}
				}
			}			
		}, reportIntervalMs, reportIntervalMs);
	}
	
	@Override
	public final void onError(Thread thread, Exception e) {
		// The key is the whole printed trace, message included, so the same failure with a
		// different message is counted apart. The first occurrence's exception and thread are the
		// ones reported.
		String key;
		StringWriter writer= new StringWriter();
		ThrowableExtension.printStackTrace(e, new PrintWriter(writer));
		key = writer.toString();
		synchronized (errors) {
			ErrorEntry entry;
			if (!errors.containsKey(key)) {
				entry = new ErrorEntry(e, thread);
				errors.put(key, entry);
			}
			else
				entry = errors.get(key);
			entry.count++;
		}
	}
}
