package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.icons.IconNames;

public final class FacebookRequestO extends Message2 implements IconNames {

	public FacebookRequestO() {
		// Passes this request's fixed message id to Message2.
		super(1114117);
	}
}
