package com.welrira.jobs;

import com.welrira.net.protocol.request.SetFacebookIdentifierRequest;
import com.welrira.net.protocol.errors.ConnectRequest;

/**
 * Sends the given name as an identifier request and keeps the name for later use.
 */
public final class NamedJob extends ProtocolResponseJob<ConnectRequest> {

	public final String name;
	
	public NamedJob(String name) {
		super(new SetFacebookIdentifierRequest(name), ConnectRequest.class);
		this.name = name;
	}
}
