/*
 * Builds a request packet carrying the client configuration, an email and a nickname in its root
 * record. getNickname reads the nickname back from the same record.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

/**
 * Checks a nickname, and whether an account exists for the email.
 */
public final class UserNicknameRequest extends Packet {

	public UserNicknameRequest() {
		super(65602);
	}

	public UserNicknameRequest(ClientConfig config, String email, String nickname) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("client.config", config);
		bag.putObject("email", email);
		bag.putObject("nickname", nickname);
	}

	/**
	 * Reads the same "nickname" key the full constructor writes, so it returns what that
	 * constructor was given.
	 */
	public final String getNickname() {
		return this.getRootRecord().getString("nickname");
	}

}
