package com.welrira.jobs;

import com.welrira.net.protocol.request.UnauthorizedUserRequest;
import com.welrira.net.protocol.errors.NotificationReportResponse;

/**
 * Sends the request it is given and keeps the reply only when it is a NotificationReportResponse.
 */
public class NotificationReportJob extends ProtocolJob<NotificationReportResponse> {

	public NotificationReportJob(UnauthorizedUserRequest request) {
		super(request, NotificationReportResponse.class);
	}

}
