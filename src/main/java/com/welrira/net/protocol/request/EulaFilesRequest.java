/*
 * Builds message type 65573. The constructors chain, so the email form first writes the config
 * under "client.config" and then adds "email".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class EulaFilesRequest extends Packet {

	public EulaFilesRequest() {
		super(65573);
	}

	public EulaFilesRequest(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

	/**
	 * The email may be null, which leaves it out.
	 */
	public EulaFilesRequest(ClientConfig config, String email) {
		this(config);
		this.getRootRecord().putObject("email", email);
	}

}
