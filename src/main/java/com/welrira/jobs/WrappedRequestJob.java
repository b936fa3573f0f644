package com.welrira.jobs;

import com.welrira.net.protocol.request.UnauthorizedUserRequest;
import com.welrira.net.protocol.errors.PingRequest;

/**
 * Sends the request it is given and keeps the reply only when it is a PingRequest.
 */
public class WrappedRequestJob extends ProtocolJob<PingRequest> {

	public WrappedRequestJob(UnauthorizedUserRequest request) {
		super(request, PingRequest.class);
	}

}
