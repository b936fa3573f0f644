package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class ConnectionInfoRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload.
	 */
	public ConnectionInfoRequest() {
		super(65547);
	}

}
