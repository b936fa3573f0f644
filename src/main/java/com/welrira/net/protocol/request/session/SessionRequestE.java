package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Message2;

public final class SessionRequestE extends Message2 {

	public SessionRequestE() {
		// Passes this request's fixed message id to Message2.
		super(2162694);
	}
}
