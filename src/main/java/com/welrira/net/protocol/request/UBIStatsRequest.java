/*
 * Builds a request packet with its own message type, with an optional constructor that adds one
 * string to the root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class UBIStatsRequest extends Packet {

	public UBIStatsRequest() {
		super(65621);
	}

	/**
	 * Sends the app variant under "variant".
	 */
	public UBIStatsRequest(String variant) {
		this();
		this.getRootRecord().putObject("variant", variant);
	}

}
