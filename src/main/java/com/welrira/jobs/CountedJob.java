package com.welrira.jobs;

import com.welrira.net.protocol.request.VariantTypeRequest;
import com.welrira.net.protocol.errors.ProfileResponse;

public final class CountedJob extends ProtocolResponseJob<ProfileResponse> {
	public final int index;

	public CountedJob(String key, Integer col, int newIndex) {
		super(new VariantTypeRequest(key, col), ProfileResponse.class);
		this.index = newIndex;
	}
}
