package com.welrira.jobs;

import com.welrira.net.protocol.request.TypeRequest;
import com.welrira.net.protocol.errors.ThanksRequest;

public final class IdRequestJob extends ProtocolResponseJob<ThanksRequest> {
	public final Integer count;

	public IdRequestJob(Integer id) {
		super(new TypeRequest(id), ThanksRequest.class);
		this.count = id;
	}
}
