package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ConfigIdentifierRequest extends Packet {

	public ConfigIdentifierRequest() {
		super(65551);
	}

	public ConfigIdentifierRequest(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

	/**
	 * Sends the identity id under "id" along with the config.
	 */
	public ConfigIdentifierRequest(ClientConfig config, String identityId) {
		this(config);
		this.getRootRecord().putObject("id", identityId);
	}

}
