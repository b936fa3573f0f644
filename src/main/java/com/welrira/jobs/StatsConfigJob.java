package com.welrira.jobs;

import com.welrira.net.protocol.request.VariantSettingRequest;
import com.welrira.net.protocol.errors.StatsConfigResponse;

public final class StatsConfigJob extends ProtocolResponseJob<StatsConfigResponse> {
	public StatsConfigJob(String key) {
		super(new VariantSettingRequest(key), StatsConfigResponse.class);
	}
}
