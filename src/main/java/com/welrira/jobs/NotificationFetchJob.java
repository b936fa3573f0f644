/*
 * Every instance sends an identical NotificationsRequest and expects a NotificationResponse, so
 * there is nothing to configure.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.NotificationResponse;
import com.welrira.net.protocol.request.NotificationsRequest;

/**
 * Fetches notifications; the request takes no parameters.
 */
public final class NotificationFetchJob extends ProtocolResponseJob<NotificationResponse> {

    public NotificationFetchJob() {
        super(new NotificationsRequest(), NotificationResponse.class);
    }
}
