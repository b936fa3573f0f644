/*
 * Builds a request packet whose only content is the message type it passes to the Packet base.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class StatusRequest extends Packet {

	/**
	 * Carries only the message type, with no payload: it asks for the try-or-buy prompt.
	 */
	public StatusRequest() {
		super(65624);
	}

}
