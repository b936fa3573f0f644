/*
 * Base for network jobs whose perform first calls keepAlive on the connection and then delegates
 * to execute. perform is final, so subclasses supply their work only through execute and cannot
 * skip the keep-alive.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public abstract class ResponseJob<V> extends NetworkJob<V> {

	public ResponseJob() {
		this(null);
	}

	public ResponseJob(CancelListener cancelListener) {
		super(cancelListener);
	}

	@Override
	protected final V perform(RemoteConnection connection) throws RemoteServiceException, IOException {
		connection.keepAlive();
		return execute(connection);
	}

	protected abstract V execute(RemoteConnection connection) throws RemoteServiceException, IOException;

}
