/*
 * Requests a ranking range and keeps the indices, the label, the type and the flags on public
 * final fields so they can be read back from the job. The description goes into the request but is
 * not kept.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.RankingRequest;
import com.welrira.net.protocol.errors.RankingResponse;

public final class RankingJob extends ProtocolResponseJob<RankingResponse> {

	public final int startIndex;
	public final int endIndex;
	public final int flags;
	public final String label;
	public final int type;

	/**
	 * Only the indices, the label and the description go into the request, while type and flags
	 * are kept on the job alone.
	 */
	public RankingJob(int type, int startIndex, int endIndex, int flags, String label, String description) {
		super(new RankingRequest(startIndex, endIndex, label, description), RankingResponse.class);
		this.type = type;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.flags = flags;
		this.label = label;
	}

}
