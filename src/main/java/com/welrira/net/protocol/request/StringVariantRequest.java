package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class StringVariantRequest extends Message2 {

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
