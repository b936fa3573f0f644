/*
 * Wraps the given code in a CodeRequest and returns the reply only when it is a PopupRequest,
 * otherwise null.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.CodeRequest;
import com.welrira.net.protocol.errors.PopupRequest;

public final class AccountLookupJob extends ProtocolResponseJob<PopupRequest> {

	public AccountLookupJob(String code) {
		super(new CodeRequest(code), PopupRequest.class);
	}

}
