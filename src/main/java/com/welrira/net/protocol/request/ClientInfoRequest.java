package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class ClientInfoRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload.
	 */
	public ClientInfoRequest() {
		super(65578);
	}

}
