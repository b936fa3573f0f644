/*
 * Builds message type 65581, which can carry the app variant string in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class StatsConfigRequest extends Packet {

	public StatsConfigRequest() {
		super(65581);
	}

	/**
	 * Sends the app variant under "variant".
	 */
	public StatsConfigRequest(String variant) {
		this();
		this.getRootRecord().putObject("variant", variant);
	}

}
