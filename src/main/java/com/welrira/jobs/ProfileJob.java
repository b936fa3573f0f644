package com.welrira.jobs;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.GpsAgreementResponse;

public final class ProfileJob extends ProtocolResponseJob<GpsAgreementResponse> {

    public ProfileJob(Packet message) {
        super(message, GpsAgreementResponse.class);
    }
}
