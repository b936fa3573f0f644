package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class ServerStatusRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload.
	 */
	public ServerStatusRequest() {
		super(65584);
	}

}
