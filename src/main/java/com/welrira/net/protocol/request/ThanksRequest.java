package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class ThanksRequest extends Packet {

	public ThanksRequest() {
		super(65601);
	}

	/**
	 * The type may be null, which leaves it out.
	 */
	public ThanksRequest(Integer type) {
		this();
		this.getRootRecord().putObject("type", type);
	}

}
