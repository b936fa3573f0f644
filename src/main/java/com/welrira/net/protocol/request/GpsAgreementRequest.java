/*
 * Builds message type 65588, with the moment of agreement stored in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class GpsAgreementRequest extends Packet {

	public GpsAgreementRequest() {
		super(65588);
	}

	/**
	 * Always sends agree=true along with the given time.
	 */
	public GpsAgreementRequest(long time) {
		this();
		this.getRootRecord().putBoolean("agree", true);
		this.getRootRecord().putLong("time", time);
	}
}
