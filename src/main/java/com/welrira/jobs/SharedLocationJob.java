/*
 * Sends a LandmarkRequest built from a token string and expects a LandmarkResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.LandmarkRequest;
import com.welrira.net.protocol.errors.LandmarkResponse;

public final class SharedLocationJob extends ProtocolResponseJob<LandmarkResponse> {
	public SharedLocationJob(String token) {
		super(new LandmarkRequest(token), LandmarkResponse.class);
	}
}
