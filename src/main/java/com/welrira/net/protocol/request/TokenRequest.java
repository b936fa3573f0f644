package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class TokenRequest extends Packet {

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
