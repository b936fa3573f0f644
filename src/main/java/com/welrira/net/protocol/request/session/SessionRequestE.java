package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Packet;

public final class SessionRequestE extends Packet {

	public SessionRequestE() {
		// Passes this request's fixed message id to Packet.
		super(2162694);
	}
}
