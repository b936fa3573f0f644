/*
 * Builds message type 65559 with an email and the client config.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class PasswordRecoveryRequest extends Packet {

	/**
	 * Both email and config are required; null throws.
	 */
	public PasswordRecoveryRequest(String email, ClientConfig config) {
		this();
		// The check runs after this(), so the packet is already typed when a null argument throws.
		if (email == null || config == null) {
			throw new NullPointerException();
		}

		PropertyBag bag = this.getRootRecord();
		bag.putObject("email", email);
		bag.putBag("config", config);
	}

	public PasswordRecoveryRequest() {
		super(65559);
	}
}
