/*
 * Per-error state for ExceptionReporter: how many times an error has repeated in the current run,
 * when it last occurred, and whether it was reported.
 */
package com.welrira.network.anomaly;

public final class ErrorRecord {
	
	int count;
	
	long lastOccurrenceTime;
	
	boolean reported;
	
	public ErrorRecord(final long initialOccurrenceTime) {
		reset(initialOccurrenceTime);
	}

	@Override public String toString() {
		return new StringBuilder("Count: ").append(count).append(", lastOccurrenceTime: ").append(lastOccurrenceTime).toString();
	}

	/**
	 * Restarts the count at 1 and leaves reported as it is.
	 */
	public void reset(final long initialOccurrenceTime) {
		this.lastOccurrenceTime = initialOccurrenceTime;
		this.count = 1;
	}

}
