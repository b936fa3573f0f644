/*
 * Contract for opening, dropping and stopping the managed remote connection, and for checking for
 * a stop request.
 */
package com.welrira.services.remote;

import com.welrira.exceptions.ConnectionException;

public interface ConnectionManager {

	void disconnect();

	boolean isStopRequested();

	RemoteConnection connect() throws ConnectionException;

	void stop();
}
