package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class VariantSettingRequest extends Packet {

	public VariantSettingRequest() {
		super(65581);
	}

	/**
	 * Sends the app variant under "variant".
	 */
	public VariantSettingRequest(String variant) {
		this();
		this.getRootRecord().putObject("variant", variant);
	}

}
