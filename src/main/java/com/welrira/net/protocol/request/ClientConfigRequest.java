package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ClientConfigRequest extends Packet {

	public ClientConfigRequest() {
		super(65600);
	}
	
	/**
	 * The byte argument only selects the private overload.
	 */
	public ClientConfigRequest(ClientConfig clientConfig ) {
		this(clientConfig , (byte)0);
	}

	private ClientConfigRequest(ClientConfig clientConfig , byte dummy) {
		this();
		getRootRecord().putBag("client.config", clientConfig);
	}

}
