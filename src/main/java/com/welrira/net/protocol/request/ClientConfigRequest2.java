package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.objects.ClientConfig;

public final class ClientConfigRequest2 extends Message2 {

	public ClientConfigRequest2() {
		super(65540);
	}

	public ClientConfigRequest2(ClientConfig config) {
		this();
		this.getRootRecord().putBag("client.config", config);
	}

}
