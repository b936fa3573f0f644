package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ConfigEmailRequest extends Packet {

	public ConfigEmailRequest() {
		super(65607);
	}
	
	/**
	 * Sends the config along with the email address.
	 */
	public ConfigEmailRequest(ClientConfig config, String email) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("client.config", config);
		bag.putObject("email", email);
	}

}
