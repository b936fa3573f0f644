package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.icons.IconNames;

public final class SessionRequestF extends Packet implements IconNames {

	public SessionRequestF() {
		// Passes this request's fixed message id to Packet.
		super(2162693);
	}
}
