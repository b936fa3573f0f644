/*
 * Uses the ProtocolJob base with a request built from three values. The user name and the password
 * are passed straight into the request and are not stored on the job.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.SsoStatusRequest;
import com.welrira.net.protocol.errors.SsoStatusResponse;

/**
 * Sends client config and credentials as an SSO status request, and the reply is kept only if
 * it is an SsoStatusResponse.
 */
public final class SsoStatusJob extends ProtocolJob<SsoStatusResponse> {

	public SsoStatusJob(ClientConfig clientConfig, String userName, String password) {
		super(new SsoStatusRequest(clientConfig, userName, password), SsoStatusResponse.class);
	}
}
