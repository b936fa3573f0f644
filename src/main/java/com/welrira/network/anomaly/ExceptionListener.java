package com.welrira.network.anomaly;

/**
 * Receives an exception with optional free-text context.
 */
public interface ExceptionListener {
	
	void onException(Exception exception, String extraInformation);

}
