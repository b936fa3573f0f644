package com.welrira.jobs;

import com.welrira.net.protocol.request.TokenRequest;
import com.welrira.net.protocol.errors.LandmarkResponse;

public final class SharedLocationJob extends ProtocolResponseJob<LandmarkResponse> {
	public SharedLocationJob(String token) {
		super(new TokenRequest(token), LandmarkResponse.class);
	}
}
