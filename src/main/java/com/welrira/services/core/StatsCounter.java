/*
 * Public mutable pending, failed and retry counters plus a last-update time, shared through one
 * lazily created instance.
 */
package com.welrira.services.core;

public final class StatsCounter {

	public int pendingCount = 0;
	public int failedCount = 0;
	public int retryCount = 0;
	public long lastUpdated;

	private static StatsCounter instance;

	public static StatsCounter getInstance() {
		if (instance == null) {
			instance = new StatsCounter();
		}
		return instance;
	}
}
