package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Packet;

public final class SessionRequestG extends Packet {

	public SessionRequestG() {
		// Passes this request's fixed message id to Packet.
		super(2162689);
	}
}
