/*
 * Builds a VersionCheckRequest from the client configuration and expects an UpdateCheckResponse
 * through the ProtocolResponseJob base.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.VersionCheckRequest;
import com.welrira.net.protocol.errors.UpdateCheckResponse;

public final class UpdateCheckJob extends ProtocolResponseJob<UpdateCheckResponse> {
	public UpdateCheckJob(ClientConfig clientConfig) {
		super(new VersionCheckRequest(clientConfig), UpdateCheckResponse.class);
	}
}
