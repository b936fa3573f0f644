/*
 * Packet of type 65538 that carries an id, a password, a nested client config bag and an "eula"
 * flag.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

/**
 * Message sent from the client application to login
 */
public final class LoginRequest extends Packet {

	public LoginRequest(String id, String password, ClientConfig config) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("id", id);
		bag.putObject("pass", password);
		bag.putBag("config", config);
		// This constructor always sends "eula" as false.
		bag.putBoolean("eula", false);
	}

	public LoginRequest() {
		super(65538);
	}

	/**
	 * Reads back the "id" string that the constructor wrote.
	 */
	public final String getId() {
		return getRootRecord().getString("id");
	}

}
