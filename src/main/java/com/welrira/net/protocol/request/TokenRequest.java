package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class TokenRequest extends Message2 {

	public TokenRequest() {
		super(65616);
	}

	/**
	 * Sends the shared location token under "token".
	 */
	public TokenRequest(String token) {
		this();
		this.getRootRecord().putObject("token", token);
	}

}
