/*
 * Keeps byte counts for one network interface. Each call to update takes new raw, cumulative
 * counter values and a caller-owned Counters that holds the previous raw values. It stores the
 * change since that previous reading in lastCounters, adds it to totals, and then moves the raw
 * values into the caller's Counters. When resetBaseline is set, the next update records the raw
 * values as the new baseline without counting any change, and then clears the flag. hasTraffic
 * reads the last changes, while getTotalBytes and toString read the running totals.
 */
package com.welrira.roamingprotector.light.data;

import com.welrira.roamingprotector.light.util.NotificationHelper;

public final class InterfaceTraffic {
	public static final class Counters {
		public long rxMain;
		public long txMain;
		public long rxExtra;
		public long txExtra;

		public final long getRxBytes() {
			return rxMain + rxExtra;
		}

		public final long getTxBytes() {
			return txMain + txExtra;
		}

		public final long getSumBytes() {
			return getRxBytes() + getTxBytes();
		}
	}

	public final NetworkInterface networkInterface;
	/**
	 * Holds the per-call changes from the most recent update, not raw counter values.
	 */
	public final Counters lastCounters = new Counters();
	public final Counters totals = new Counters();
	public final Counters snapshot = new Counters();
	public boolean resetBaseline;
	public volatile boolean stale;

	public InterfaceTraffic(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	// a value of -1 means the counter could not be read; returns false if any counter went backwards
	public final boolean update(Counters counters, long rxMain, long txMain,
			long rxExtra, long txExtra) {
		boolean allConsistent = true;

		if (rxMain != -1) {
			// A raw counter that went backwards gives a negative delta, which is counted as zero
			// in totals.
			allConsistent = counters.rxMain <= rxMain;
			// Example: a previous raw value of 1000 and a new one of 1500 add 500 to totals. A new
			// value of 800 adds 0 and makes the method return false.
			lastCounters.rxMain = resetBaseline ? 0 : Math.max(0, rxMain - counters.rxMain);
			counters.rxMain = rxMain;
			totals.rxMain += lastCounters.rxMain;
		}
		if (txMain != -1) {
			allConsistent &= counters.txMain <= txMain;
			lastCounters.txMain = resetBaseline ? 0 : Math.max(0, txMain - counters.txMain);
			counters.txMain = txMain;
			totals.txMain += lastCounters.txMain;
		}
		if (rxExtra != -1) {
			allConsistent &= counters.rxExtra <= rxExtra;
			lastCounters.rxExtra = resetBaseline ? 0 : Math.max(0, rxExtra - counters.rxExtra);
			counters.rxExtra = rxExtra;
			totals.rxExtra += lastCounters.rxExtra;
		}
		if (txExtra != -1) {
			allConsistent &= counters.txExtra <= txExtra;
			lastCounters.txExtra = resetBaseline ? 0 : Math.max(0, txExtra - counters.txExtra);
			counters.txExtra = txExtra;
			totals.txExtra += lastCounters.txExtra;
		}
		// Cleared after a single call, so only the first update after a reset skips counting.
		resetBaseline = false;
		return allConsistent;
	}

	@Override
	public final String toString() {
		return "" + NotificationHelper.formatBytes((getTotalBytes()));
	}

	/**
	 * True only if the most recent update counted a nonzero change on any of the four counters.
	 */
	public final boolean hasTraffic() {
		return lastCounters.rxMain > 0 || lastCounters.txMain > 0 || lastCounters.rxExtra > 0 || lastCounters.txExtra > 0;
	}

	public final long getTotalBytes() {
		return totals.getRxBytes() + totals.getTxBytes();
	}
}
