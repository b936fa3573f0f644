/*
 * Builds message type 65616, which carries a single token string in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class LandmarkRequest extends Packet {

	public LandmarkRequest() {
		super(65616);
	}

	/**
	 * Sends the shared location token under "token".
	 */
	public LandmarkRequest(String token) {
		this();
		this.getRootRecord().putObject("token", token);
	}

}
