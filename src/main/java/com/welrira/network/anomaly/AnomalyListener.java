/*
 * Callback taking a finished anomaly report string; ConnectivityCheckListener calls it after a
 * successful check.
 */
package com.welrira.network.anomaly;

interface AnomalyListener {
	
	void onAnomaly(String report);

}
