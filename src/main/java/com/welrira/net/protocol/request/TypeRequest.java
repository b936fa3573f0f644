package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class TypeRequest extends Packet {

	public TypeRequest() {
		super(65601);
	}

	/**
	 * The type may be null, which leaves it out.
	 */
	public TypeRequest(Integer type) {
		this();
		this.getRootRecord().putObject("type", type);
	}

}
