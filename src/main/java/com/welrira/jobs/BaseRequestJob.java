package com.welrira.jobs;

import com.welrira.net.protocol.request.BareRequestD;
import com.welrira.net.protocol.errors.ItemRequest;

public final class BaseRequestJob extends ProtocolResponseJob<ItemRequest> {
	
	public BaseRequestJob() {
		super(new BareRequestD(), ItemRequest.class);
	}

}
