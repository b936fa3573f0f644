package com.welrira.jobs;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.SettingsRequest;

public final class ProfileJob extends ProtocolResponseJob<SettingsRequest> {

    public ProfileJob(Packet message) {
        super(message, SettingsRequest.class);
    }
}
