/*
 * Builds message type 65593, which carries an "agree" flag and a time stamp in its root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class AcceptEulaRequest extends Packet {

	public AcceptEulaRequest() {
		super(65593);
	}

	/**
	 * Sends the user's choice under "agree" along with the time it was made.
	 */
	public AcceptEulaRequest(boolean accepted, long time) {
		this();
		this.getRootRecord().putBoolean("agree", accepted);
		this.getRootRecord().putLong("time", time);
	}
}
