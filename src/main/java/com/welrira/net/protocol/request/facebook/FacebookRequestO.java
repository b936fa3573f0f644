package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.icons.IconNames;

public final class FacebookRequestO extends Packet implements IconNames {

	public FacebookRequestO() {
		// Passes this request's fixed message id to Packet.
		super(1114117);
	}
}
