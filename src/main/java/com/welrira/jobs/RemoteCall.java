/*
 * Contract for work run against a RemoteConnection that returns nothing and may fail with a
 * remote-service or I/O exception.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public interface RemoteCall {

	void execute(RemoteConnection connection) throws RemoteServiceException, IOException;
	
}
