/*
 * Sends whatever prebuilt Packet the caller supplies, unchanged, and expects a
 * GpsAgreementResponse in reply.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.GpsAgreementResponse;

public final class GpsAgreementJob extends ProtocolResponseJob<GpsAgreementResponse> {

    public GpsAgreementJob(Packet message) {
        super(message, GpsAgreementResponse.class);
    }
}
