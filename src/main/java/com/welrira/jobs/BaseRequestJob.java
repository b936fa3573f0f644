package com.welrira.jobs;

import com.welrira.net.protocol.request.RegulationsAcceptedRequest;
import com.welrira.net.protocol.errors.ItemRequest;

public final class BaseRequestJob extends ProtocolResponseJob<ItemRequest> {
	
	public BaseRequestJob() {
		super(new RegulationsAcceptedRequest(), ItemRequest.class);
	}

}
