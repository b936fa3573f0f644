package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class ByteVariantRequest extends Packet {

	public ByteVariantRequest() {
		super(65579);
	}

	/**
	 * Sends the variant as a byte under "variant".
	 */
	public ByteVariantRequest(byte variant) {
		this();
		this.getRootRecord().putByte("variant", variant);
	}

}
