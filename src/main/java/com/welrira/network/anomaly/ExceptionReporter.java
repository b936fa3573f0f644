/*
 * Singleton that turns repeated network exceptions into anomaly log events. The message, stack
 * trace and extra text of each exception are formatted into a report, keyed by that report's hash
 * in a SparseArray of ErrorRecords. When the same report reaches a third occurrence with each gap
 * at most 61 seconds, a connectivity check starts; on HTTP 200 it calls onAnomaly, which marks the
 * record reported and logs it. Nothing is recorded until setConnectivityManager has been called.
 */
package com.welrira.network.anomaly;

import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

final class ExceptionReporter implements NetworkReporter {
	
	private static final NetworkReporter INSTANCE = new ExceptionReporter();
	
	/**
	 * Records are keyed by the hash of the full report text, so two different reports with the
	 * same hash share one record; records are never removed.
	 */
	private final SparseArray<ErrorRecord> errorRecords = new SparseArray<>();

	private ConnectivityManager connectivityManager;

	private ExceptionReporter() {}
	
	static NetworkReporter getInstance() {
	  return INSTANCE;
	}
	
	@Override
	public void setConnectivityManager(final ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

  @Override
  public synchronized void onException(final @NonNull Exception exception, final @Nullable String extraInformation) {
    // Without a ConnectivityManager no record is kept at all.
    if (this.connectivityManager == null) {
      return;
    }
    
    final StringBuilder anomalyInfo = new StringBuilder()
      .append("-- Exception --\n")
      .append("\nMessage:\n").append(exception.getMessage())
      .append("\n\nStacktrace:\n").append(Log.getStackTraceString(exception))
      .append("\n\n-- Additional information --\n").append(extraInformation);
    final String anomalyString = anomalyInfo.toString();

    final int hashId = anomalyString.hashCode();
    final long now = System.currentTimeMillis();

    if (this.errorRecords.indexOfKey(hashId) < 0) {
      this.errorRecords.put(hashId, new ErrorRecord(System.currentTimeMillis()));
    } else {
      final ErrorRecord errorRecord = this.errorRecords.get(hashId);
      final long timeSinceLastRecord = now - errorRecord.lastOccurrenceTime;
      //count the repeat if it came within 61 seconds of the last one, else start counting again
      if (timeSinceLastRecord <= (DateUtils.SECOND_IN_MILLIS * 61)) {
        errorRecord.lastOccurrenceTime = now;
        errorRecord.count++;
      } else {
        // A gap longer than 61 seconds restarts the count; for example, events at 0 s, 30 s and
        // 100 s give counts of 1, 2 and 1.
        errorRecord.reset(now);
      }
    }

    final ErrorRecord errorRecord = this.errorRecords.get(hashId);

    // A check starts only when the count is exactly 3 and the record is not yet reported. reported
    // stays set even after reset, so once a report is reported, later runs of three start no
    // further check.
    if (errorRecord.count == 3 && !errorRecord.reported) {
      // The check runs asynchronously, and onAnomaly is called later from the task's background
      // thread; both methods are synchronized over the shared errorRecords.
      new ConnectivityCheckListener(this, this.connectivityManager, anomalyString).task.execute();
    }

	}

	@Override
	public synchronized void onAnomaly(final String report) {
	  final int hashId = report.hashCode();
		// The record exists here because onAnomaly only follows a check that onException started
		// for the same report text.
		final ErrorRecord errorRecord = this.errorRecords.get(hashId);
		errorRecord.reported = true;

		StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("--- Network connection anomaly occurred ---\n").append("\n").append(report);
    String anomalyString = stringBuilder.toString();
		final LogCategory logCategory = LogCategory.NETWORK_ANOMALY;
    ClientEventLogger.getInstance().log(logCategory, "network_anomaly", anomalyString);
	}

}
