package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Message2;

public final class FacebookRequestG extends Message2 {

	public FacebookRequestG() {
		// Passes this request's fixed message id to Message2.
		super(1114152);
	}
}
