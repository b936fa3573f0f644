/*
 * Packet of type 65566 whose root record can carry one integer "id".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class UserIdRequest extends Packet {

	public UserIdRequest() {
		super(65566);
	}

	public UserIdRequest(int userId) {
		this();
		this.getRootRecord().putInt("id", userId);
	}
	
}
