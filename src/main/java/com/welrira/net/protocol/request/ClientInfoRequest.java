/*
 * Empty packet of message type 65578 that writes no fields.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class ClientInfoRequest extends Packet {

	public ClientInfoRequest() {
		super(65578);
	}

}
