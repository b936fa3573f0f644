/*
 * Builds message type 65625 with the client config under "client.config" and an identity id, both
 * written in one constructor.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class PolicyRequest extends Packet {

	public PolicyRequest() {
		super(65625);
	}

	/**
	 * Sends the identity id under "id" along with the config.
	 */
	public PolicyRequest(ClientConfig config, String identityId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("client.config", config);
		bag.putObject("id", identityId);
	}

}
