package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class RegulationsAcceptedRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload: it confirms the accepted regulations.
	 */
	public RegulationsAcceptedRequest() {
		super(65574);
	}

}
