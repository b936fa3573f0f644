/*
 * Ties one anomaly report to a connectivity check. The constructor creates a ConnectivityCheckTask
 * that probes a fixed URL with this listener; the caller runs the check by executing task, and
 * only an HTTP 200 response passes the report on to the reporter.
 */
package com.welrira.network.anomaly;

import android.net.ConnectivityManager;

import java.net.HttpURLConnection;

/**
 * A simple callback used in ConnectivityCheckTask to handle http request results.
 */
public final class ConnectivityCheckListener implements HttpStatusListener {
	
	final ConnectivityCheckTask task;
	
	private final AnomalyListener reporter;
	
	private final String anomalyReport;
	
	ConnectivityCheckListener(final AnomalyListener reporter, final ConnectivityManager connectivityManager, final String anomalyReport) {
		this.reporter = reporter;
		this.anomalyReport = anomalyReport;
    this.task = new ConnectivityCheckTask(this, connectivityManager, "http://www.google.com");
  }

	@Override
  public void onStatusCode(final int code) {
    // Any other status code, or a check that failed, leaves the report unsent.
    if (code == HttpURLConnection.HTTP_OK) {
      this.reporter.onAnomaly(this.anomalyReport);
    }
  }

}
