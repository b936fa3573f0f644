package com.welrira.jobs;

import com.welrira.net.protocol.request.VariantSettingRequest;
import com.welrira.net.protocol.errors.StatsRequest;

public final class ProfileRequestJob extends ProtocolResponseJob<StatsRequest> {
	public ProfileRequestJob(String key) {
		super(new VariantSettingRequest(key), StatsRequest.class);
	}
}
