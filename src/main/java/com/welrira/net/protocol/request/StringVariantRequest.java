package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class StringVariantRequest extends Packet {

	public StringVariantRequest() {
		super(65621);
	}

	/**
	 * Sends the app variant under "variant".
	 */
	public StringVariantRequest(String variant) {
		this();
		this.getRootRecord().putObject("variant", variant);
	}

}
