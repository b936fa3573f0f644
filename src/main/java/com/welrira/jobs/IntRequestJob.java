/*
 * Sends a UserIdRequest for one user id and passes the listener through so it fires on cancel;
 * replies other than StatusRequest yield null.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.UserIdRequest;
import com.welrira.net.protocol.errors.StatusRequest;

public final class IntRequestJob extends ProtocolResponseJob<StatusRequest> {

	public IntRequestJob(int userId, CancelListener cancelListener) {
		super(new UserIdRequest(userId), StatusRequest.class, cancelListener);
	}

}
