/*
 * Sends a VariantTypeRequest built from key and col, expects a ProfileResponse, and keeps newIndex
 * on the job as index.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.VariantTypeRequest;
import com.welrira.net.protocol.errors.ProfileResponse;

public final class StatsPageJob extends ProtocolResponseJob<ProfileResponse> {
	public final int index;

	public StatsPageJob(String key, Integer col, int newIndex) {
		super(new VariantTypeRequest(key, col), ProfileResponse.class);
		this.index = newIndex;
	}
}
