package com.welrira.jobs;

import com.welrira.net.protocol.request.StringVariantRequest;
import com.welrira.net.protocol.errors.UBIStatsResponse;

public final class StringQueryJob extends ProtocolResponseJob<UBIStatsResponse>{

	public StringQueryJob(String s) {
		super(new StringVariantRequest(s), UBIStatsResponse.class);
	}

}
