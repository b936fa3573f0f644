/*
 * Builds message type 65551. The constructors chain from no payload, to the config under
 * "client.config", to the config plus an identity id.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class EulaRequest extends Packet {

	public EulaRequest() {
		super(65551);
	}

	public EulaRequest(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

	/**
	 * Sends the identity id under "id" along with the config.
	 */
	public EulaRequest(ClientConfig config, String identityId) {
		this(config);
		this.getRootRecord().putObject("id", identityId);
	}

}
