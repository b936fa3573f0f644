/*
 * Builds the identifier request from name and also stores name in a public final field, so whoever
 * handles the finished job can read which value was sent.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.SetFacebookIdentifierRequest;
import com.welrira.net.protocol.errors.FacebookIdentifierResponse;

/**
 * Sends the given name as an identifier request and keeps the name for later use.
 */
public final class FacebookIdentifierJob extends ProtocolResponseJob<FacebookIdentifierResponse> {

	public final String name;
	
	public FacebookIdentifierJob(String name) {
		super(new SetFacebookIdentifierRequest(name), FacebookIdentifierResponse.class);
		this.name = name;
	}
}
