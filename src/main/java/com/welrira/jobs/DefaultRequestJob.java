/*
 * Sends a new StatusRequest and returns the reply only if it is a PromptRequest, else null.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.StatusRequest;
import com.welrira.net.protocol.errors.PromptRequest;

public final class DefaultRequestJob extends ProtocolResponseJob<PromptRequest> {

	public DefaultRequestJob() {
		super(new StatusRequest(), PromptRequest.class);
	}

}
