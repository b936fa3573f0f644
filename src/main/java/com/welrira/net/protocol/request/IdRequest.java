package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class IdRequest extends Message2 {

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
