/*
 * Builds message type 65579, which can carry the app variant byte in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class AppVariantRequest extends Packet {

	public AppVariantRequest() {
		super(65579);
	}

	/**
	 * Sends the variant as a byte under "variant".
	 */
	public AppVariantRequest(byte variant) {
		this();
		this.getRootRecord().putByte("variant", variant);
	}

}
