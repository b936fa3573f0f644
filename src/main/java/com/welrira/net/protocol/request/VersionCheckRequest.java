/*
 * Builds a request packet whose root record holds the client configuration as a nested bag under
 * "client.config".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class VersionCheckRequest extends Packet {

	public VersionCheckRequest() {
		super(65540);
	}

	public VersionCheckRequest(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

}
