package com.welrira.jobs;

import com.welrira.net.protocol.ProtocolMessage;
import com.welrira.net.protocol.errors.SettingsRequest;

public final class ProfileJob extends ProtocolResponseJob<SettingsRequest> {

    public ProfileJob(ProtocolMessage message) {
        super(message, SettingsRequest.class);
    }
}
