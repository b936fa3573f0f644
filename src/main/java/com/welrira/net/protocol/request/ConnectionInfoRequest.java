/*
 * Packet of type 65547 with an empty root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class ConnectionInfoRequest extends Packet {

	public ConnectionInfoRequest() {
		super(65547);
	}

}
