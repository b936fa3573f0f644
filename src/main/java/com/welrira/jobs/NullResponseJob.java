/*
 * Does nothing beyond the keep-alive that ResponseJob sends first, and always returns null.
 */
package com.welrira.jobs;

import com.welrira.services.remote.RemoteConnection;

public final class NullResponseJob extends ResponseJob {

	@Override
	public final Object execute(RemoteConnection connection) {
		return null;
	}

}
