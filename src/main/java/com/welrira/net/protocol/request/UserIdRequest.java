package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class UserIdRequest extends Message2 {

	public UserIdRequest() {
		super(65566);
	}

	/**
	 * Sends the user id as an int under "id".
	 */
	public UserIdRequest(int userId) {
		this();
		this.getRootRecord().putInt("id", userId);
	}
	
}
