/*
 * Sends a UBIStatsRequest built from one string and expects a UBIStatsResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.UBIStatsRequest;
import com.welrira.net.protocol.errors.UBIStatsResponse;

public final class UBIStatsJob extends ProtocolResponseJob<UBIStatsResponse>{

	public UBIStatsJob(String s) {
		super(new UBIStatsRequest(s), UBIStatsResponse.class);
	}

}
