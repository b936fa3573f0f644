package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class TimeAgreementRequest extends Packet {

	public TimeAgreementRequest() {
		super(65588);
	}

	/**
	 * Always sends agree=true along with the given time.
	 */
	public TimeAgreementRequest(long time) {
		this();
		this.getRootRecord().putBoolean("agree", true);
		this.getRootRecord().putLong("time", time);
	}
}
