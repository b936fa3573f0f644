/*
 * Calls the connection manager makes to its host, plus queries for the msisdn, push usage and
 * whether connecting is allowed.
 */
package com.welrira.services.remote;

import com.welrira.net.protocol.Endpoint;

public interface ConnectionHost {
	void onConnectionLost();
	void onServerChanged(Endpoint serverEndpoint);
	void onStopped();
	String getMsisdn();
	boolean isUsingGcm();
	boolean isConnectionAllowed();
}
