package com.welrira.utils;

import android.os.SystemClock;

/**
 * Rate-limits events by SystemClock.elapsedRealtime: tryAcquire succeeds and records the time only
 * when strictly more than the given interval has passed since the last success or reset.
 */
public class IntervalTimer {
	private long intervalMs;
	/**
	 * Starts at 0, so the first check passes once uptime exceeds the interval.
	 */
	private long lastTickMs;

	public IntervalTimer(long intervalMs) {
		setIntervalMs(intervalMs);
	}

	private synchronized void setIntervalMs(long intervalMs) {
		this.intervalMs = intervalMs;
	}

	public final synchronized void reset() {
		lastTickMs = SystemClock.elapsedRealtime();
	}

	public final synchronized boolean hasElapsed() {
		return tryAcquire(intervalMs);
	}

	public final synchronized boolean tryAcquire(long intervalMs) {
		long deltaMs = SystemClock.elapsedRealtime();

		if (deltaMs > lastTickMs + intervalMs) {
			lastTickMs = deltaMs;
			return true;
		} else {
			return false;
		}
	}
}
