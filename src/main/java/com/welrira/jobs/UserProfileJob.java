/*
 * The main constructor sends any Packet with an optional cancel listener and expects a
 * UserProfileResponse. The no-argument constructor builds a default profile request and delegates
 * to it.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.net.protocol.errors.UserProfileResponse;

public final class UserProfileJob extends ProtocolResponseJob<UserProfileResponse> {
	public UserProfileJob() {
		// The default sends a profile request built with null and attaches no cancel listener.
		this(new UserProfileRequest(null), null);
	}

	public UserProfileJob(Packet request, CancelListener cancelListener) {
		super(request, UserProfileResponse.class, cancelListener);
	}
}
