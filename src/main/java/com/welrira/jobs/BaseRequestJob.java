package com.welrira.jobs;

import com.welrira.net.protocol.request.RegulationsAcceptedRequest;
import com.welrira.net.protocol.errors.RegulationsAcceptedResponse;

public final class BaseRequestJob extends ProtocolResponseJob<RegulationsAcceptedResponse> {
	
	public BaseRequestJob() {
		super(new RegulationsAcceptedRequest(), RegulationsAcceptedResponse.class);
	}

}
