/*
 * Not final, unlike the other jobs in this package, so it can be subclassed. It adds nothing to
 * the ProtocolJob base beyond the request and the reply type.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.NotificationReportRequest;
import com.welrira.net.protocol.errors.NotificationReportResponse;

/**
 * Sends the request it is given and keeps the reply only when it is a NotificationReportResponse.
 */
public class NotificationReportJob extends ProtocolJob<NotificationReportResponse> {

	public NotificationReportJob(NotificationReportRequest request) {
		super(request, NotificationReportResponse.class);
	}

}
