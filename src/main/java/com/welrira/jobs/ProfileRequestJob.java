package com.welrira.jobs;

import com.welrira.net.protocol.request.VariantSettingRequest;
import com.welrira.net.protocol.errors.StatsConfigResponse;

public final class ProfileRequestJob extends ProtocolResponseJob<StatsConfigResponse> {
	public ProfileRequestJob(String key) {
		super(new VariantSettingRequest(key), StatsConfigResponse.class);
	}
}
