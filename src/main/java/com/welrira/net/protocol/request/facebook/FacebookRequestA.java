package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;

public final class FacebookRequestA extends Packet {

	public FacebookRequestA() {
		// Passes this request's fixed message id to Packet.
		super(1114115);
	}
}
