/*
 * Builds message type 65607 with the client config under "client.config" and an email under
 * "email". Neither argument is checked for null.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class PasswordReminderRequest extends Packet {

	public PasswordReminderRequest() {
		super(65607);
	}
	
	/**
	 * Sends the config along with the email address.
	 */
	public PasswordReminderRequest(ClientConfig config, String email) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("client.config", config);
		bag.putObject("email", email);
	}

}
