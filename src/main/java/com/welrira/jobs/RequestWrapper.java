/*
 * RequestSource that returns the same non-null packet on every call; a null packet is rejected in
 * the constructor.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.Packet;

final class RequestWrapper implements RequestSource {
	private final Packet request;

	RequestWrapper(Packet request) {
		if (request == null) {
			throw new NullPointerException();
		}
		this.request = request;
	}

	@Override
	public final Packet buildRequest() {
		return this.request;
	}
}
