package com.welrira.jobs;

import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.errors.AcceptEulaResponse;

public final class RawRequestJob extends ProtocolResponseJob<AcceptEulaResponse> {

	public RawRequestJob(AcceptEulaRequest request) {
		super(request, AcceptEulaResponse.class);
	}

}
