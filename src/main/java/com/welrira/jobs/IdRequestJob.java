package com.welrira.jobs;

import com.welrira.net.protocol.request.TypeRequest;
import com.welrira.net.protocol.errors.ThanksResponse;

public final class IdRequestJob extends ProtocolResponseJob<ThanksResponse> {
	public final Integer count;

	public IdRequestJob(Integer id) {
		super(new TypeRequest(id), ThanksResponse.class);
		this.count = id;
	}
}
