/*
 * Three constructors build an EulaRequest from the client configuration. The one-argument form
 * delegates with a null cancel listener, the two-argument form hands its listener to the
 * ProtocolJob base, and the origin form calls the base without one.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.EulaRequest;
import com.welrira.net.protocol.errors.EulaResponse;

/**
 * Sends an EULA request and returns the reply only when it is an EulaResponse,
 * otherwise null.
 */
public final class EulaJob extends ProtocolJob<EulaResponse> {
	public EulaJob(ClientConfig config) {
		// The cast selects the CancelListener overload, since a bare null would also match the
		// String origin constructor and the call would be ambiguous.
		this(config, (CancelListener) null);
	}
	
	public EulaJob(ClientConfig config, CancelListener cancelListener) {
		super(new EulaRequest(config), EulaResponse.class, cancelListener);
	}

	/**
	 * This variant also passes the origin into the request, and it takes no cancel listener.
	 */
	public EulaJob(ClientConfig config, String origin) {
		super(new EulaRequest(config, origin), EulaResponse.class);
	}
}
