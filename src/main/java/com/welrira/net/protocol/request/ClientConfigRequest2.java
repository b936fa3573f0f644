package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ClientConfigRequest2 extends Packet {

	public ClientConfigRequest2() {
		super(65540);
	}

	public ClientConfigRequest2(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

}
