/*
 * Builds message type 65576 with an email and a nickname.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class NicknameQueryRequest extends Packet {

	public NicknameQueryRequest() {
		super(65576);
	}

	/**
	 * Either field may be null.
	 */
	public NicknameQueryRequest(String email, String nickname) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("email", email);
		bag.putObject("nickname", nickname);
	}

	/**
	 * Reads the nickname back from the root record, so it returns whatever the constructor wrote.
	 */
	public final String getNickname() {		
		return getRootRecord().getString("nickname");
	}
	
}
