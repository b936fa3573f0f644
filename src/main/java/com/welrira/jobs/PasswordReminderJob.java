/*
 * Builds a PasswordReminderRequest from the client configuration and an email, using the
 * ProtocolJob base with PasswordReminderResponse as the expected reply.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.PasswordReminderRequest;
import com.welrira.net.protocol.errors.PasswordReminderResponse;

public final class PasswordReminderJob extends ProtocolJob<PasswordReminderResponse> {

    public PasswordReminderJob(ClientConfig clientConfig, String email) {
        super(new PasswordReminderRequest(clientConfig, email), PasswordReminderResponse.class);
    }
}
