/*
 * Sends a StatsConfigRequest for one key and expects a StatsConfigResponse. The key is not kept on
 * the job.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.StatsConfigRequest;
import com.welrira.net.protocol.errors.StatsConfigResponse;

public final class StatsConfigJob extends ProtocolResponseJob<StatsConfigResponse> {
	public StatsConfigJob(String key) {
		super(new StatsConfigRequest(key), StatsConfigResponse.class);
	}
}
