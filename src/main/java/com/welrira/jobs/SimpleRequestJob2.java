package com.welrira.jobs;

import com.welrira.net.protocol.errors.NotificationResponse;
import com.welrira.net.protocol.request.NotificationsRequest;

/**
 * Fetches notifications; the request takes no parameters.
 */
public final class SimpleRequestJob2 extends ProtocolResponseJob<NotificationResponse> {

    public SimpleRequestJob2() {
        super(new NotificationsRequest(), NotificationResponse.class);
    }
}
