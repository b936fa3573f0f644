package com.welrira.jobs;

import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.errors.ReportRequest;

public final class RawRequestJob extends ProtocolResponseJob<ReportRequest> {

	public RawRequestJob(AcceptEulaRequest request) {
		super(request, ReportRequest.class);
	}

}
