/*
 * Builds message type 65600 with the client config under "client.config". The public constructor
 * passes through a private overload, and that overload writes the config.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class OauthUrlRequest extends Packet {

	public OauthUrlRequest() {
		super(65600);
	}
	
	/**
	 * The byte argument only selects the private overload.
	 */
	public OauthUrlRequest(ClientConfig clientConfig ) {
		this(clientConfig , (byte)0);
	}

	private OauthUrlRequest(ClientConfig clientConfig , byte dummy) {
		this();
		getRootRecord().putBag("client.config", clientConfig);
	}

}
