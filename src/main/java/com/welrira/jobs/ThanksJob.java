/*
 * Sends a ThanksRequest built from id and stores that same id in the public count field.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.ThanksRequest;
import com.welrira.net.protocol.errors.ThanksResponse;

public final class ThanksJob extends ProtocolResponseJob<ThanksResponse> {
	public final Integer count;

	public ThanksJob(Integer id) {
		super(new ThanksRequest(id), ThanksResponse.class);
		this.count = id;
	}
}
