/*
 * Defines packet type 65592, which is built only through its no-argument constructor.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class EulaUrlRequest extends Packet {

	/**
	 * Carries only the message type, with no payload: it asks for the EULA address.
	 */
	public EulaUrlRequest() {
		super(65592);
	}

}
