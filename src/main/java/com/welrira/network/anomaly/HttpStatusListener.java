/*
 * Callback that receives the HTTP status code from ConnectivityCheckTask.
 */
package com.welrira.network.anomaly;

public interface HttpStatusListener {
	
	void onStatusCode(int code);

}
