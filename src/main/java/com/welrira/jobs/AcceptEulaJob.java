/*
 * Sends a prebuilt AcceptEulaRequest through the ProtocolResponseJob base and expects an
 * AcceptEulaResponse as the reply.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.errors.AcceptEulaResponse;

public final class AcceptEulaJob extends ProtocolResponseJob<AcceptEulaResponse> {

	public AcceptEulaJob(AcceptEulaRequest request) {
		super(request, AcceptEulaResponse.class);
	}

}
