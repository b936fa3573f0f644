package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.icons.IconNames;

public final class SessionRequestF extends Message2 implements IconNames {

	public SessionRequestF() {
		// Passes this request's fixed message id to Message2.
		super(2162693);
	}
}
