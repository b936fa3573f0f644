package com.welrira.jobs;

import com.welrira.net.protocol.request.StringVariantRequest;
import com.welrira.net.protocol.errors.UBIStatsResponse;

public final class UBIStatsJob extends ProtocolResponseJob<UBIStatsResponse>{

	public UBIStatsJob(String s) {
		super(new StringVariantRequest(s), UBIStatsResponse.class);
	}

}
