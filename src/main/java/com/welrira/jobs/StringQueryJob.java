package com.welrira.jobs;

import com.welrira.net.protocol.request.StringVariantRequest;
import com.welrira.net.protocol.errors.RewardRequest;

public final class StringQueryJob extends ProtocolResponseJob<RewardRequest>{

	public StringQueryJob(String s) {
		super(new StringVariantRequest(s), RewardRequest.class);
	}

}
