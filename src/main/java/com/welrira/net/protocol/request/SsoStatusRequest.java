/*
 * Builds a packet carrying a client configuration, an id and a password as entries in the packet's
 * root property bag.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

/**
 * Pairs the device with an operator account.
 */
public final class SsoStatusRequest extends Packet {

	public SsoStatusRequest() {
		super(65589);
	}

	public SsoStatusRequest(ClientConfig config, String id, String password) {
		// Runs the no-argument constructor first, so the packet code is set before any entries are
		// added.
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("client.config", config);
		bag.putObject("id", id);
		bag.putObject("pass", password);
	}

}
