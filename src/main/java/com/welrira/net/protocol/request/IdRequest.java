/*
 * Builds message type 65563, which carries one string id in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class IdRequest extends Packet {

	public IdRequest() {
		super(65563);
	}

	/**
	 * Sends the voice id under "id".
	 */
	public IdRequest(String id) {
		this();
		this.getRootRecord().putObject("id", id);
	}

}
