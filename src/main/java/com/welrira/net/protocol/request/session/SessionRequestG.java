package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Message2;

public final class SessionRequestG extends Message2 {

	public SessionRequestG() {
		// Passes this request's fixed message id to Message2.
		super(2162689);
	}
}
