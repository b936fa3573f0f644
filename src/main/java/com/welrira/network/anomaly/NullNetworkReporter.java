/*
 * NetworkReporter whose methods all do nothing; NetworkReporterFactory returns it when neither
 * flavor flag is set.
 */
package com.welrira.network.anomaly;

import android.net.ConnectivityManager;

public final class NullNetworkReporter implements NetworkReporter {
	
	@Override
	public void onAnomaly(final String report) {}

  @Override
  public void onException(final Exception exception, final String extraInformation) {}

	@Override
	public void setConnectivityManager(final ConnectivityManager connectivityManager) {}

}
