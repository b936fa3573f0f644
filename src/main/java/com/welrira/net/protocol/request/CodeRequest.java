/*
 * Packet of type 65548 whose root record can carry one "code" string.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class CodeRequest extends Packet {

	public CodeRequest() {
		super(65548);
	}

	public CodeRequest(String code) {
		this();
		this.getRootRecord().putObject("code", code);
	}

}
