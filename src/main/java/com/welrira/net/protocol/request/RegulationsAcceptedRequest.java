/*
 * Defines packet type 65574, which is built only through its no-argument constructor.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class RegulationsAcceptedRequest extends Packet {

	/**
	 * Carries only the message type, with no payload: it confirms the accepted regulations.
	 */
	public RegulationsAcceptedRequest() {
		super(65574);
	}

}
