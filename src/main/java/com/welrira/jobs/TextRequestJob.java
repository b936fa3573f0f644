package com.welrira.jobs;

import com.welrira.net.protocol.request.TokenRequest;
import com.welrira.net.protocol.errors.LandmarkResponse;

public final class TextRequestJob extends ProtocolResponseJob<LandmarkResponse> {
	public TextRequestJob(String token) {
		super(new TokenRequest(token), LandmarkResponse.class);
	}
}
