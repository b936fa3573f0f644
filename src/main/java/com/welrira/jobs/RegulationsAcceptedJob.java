/*
 * Takes no arguments; each instance sends a parameterless RegulationsAcceptedRequest and expects a
 * RegulationsAcceptedResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.RegulationsAcceptedRequest;
import com.welrira.net.protocol.errors.RegulationsAcceptedResponse;

public final class RegulationsAcceptedJob extends ProtocolResponseJob<RegulationsAcceptedResponse> {
	
	public RegulationsAcceptedJob() {
		super(new RegulationsAcceptedRequest(), RegulationsAcceptedResponse.class);
	}

}
