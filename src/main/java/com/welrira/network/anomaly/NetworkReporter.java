package com.welrira.network.anomaly;

import android.net.ConnectivityManager;

/**
 * The NetworkReporter interface is used to report errors with the network connection or network operations.
 */
public interface NetworkReporter extends AnomalyListener, ExceptionListener {
	
	/**
	 * Until a manager is set, the reporter may ignore exceptions.
	 */
	void setConnectivityManager(ConnectivityManager connectivityManager);

}
