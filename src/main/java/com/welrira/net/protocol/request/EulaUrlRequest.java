package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class EulaUrlRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload: it asks for the EULA address.
	 */
	public EulaUrlRequest() {
		super(65592);
	}

}
