package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.ConfigEmailRequest;
import com.welrira.net.protocol.errors.PasswordReminderResponse;

public final class PasswordReminderJob extends ProtocolJob<PasswordReminderResponse> {

    public PasswordReminderJob(ClientConfig clientConfig, String email) {
        super(new ConfigEmailRequest(clientConfig, email), PasswordReminderResponse.class);
    }
}
