package com.welrira.jobs;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.errors.SettingsRequest;

public final class ProfileJob extends ProtocolResponseJob<SettingsRequest> {

    public ProfileJob(Message2 message) {
        super(message, SettingsRequest.class);
    }
}
