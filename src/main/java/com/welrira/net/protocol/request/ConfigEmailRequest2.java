package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ConfigEmailRequest2 extends Packet {

	public ConfigEmailRequest2() {
		super(65573);
	}

	public ConfigEmailRequest2(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

	/**
	 * The email may be null, which leaves it out.
	 */
	public ConfigEmailRequest2(ClientConfig config, String email) {
		this(config);
		this.getRootRecord().putObject("email", email);
	}

}
