package com.welrira.jobs;

import com.welrira.net.protocol.Message2;

/**
 * Returns the same message on every call, so it never builds a new one.
 */
final class RequestWrapper implements RequestSource {
	private final Message2 request;

	RequestWrapper(Message2 request) {
		// Rejecting null here makes a null request fail when the job is constructed rather than
		// when it runs.
		if (request == null) {
			throw new NullPointerException();
		}
		this.request = request;
	}

	@Override
	public final Message2 buildRequest() {
		return this.request;
	}
}
