/*
 * Packet of type 65584 with an empty root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class ServerStatusRequest extends Packet {

	public ServerStatusRequest() {
		super(65584);
	}

}
