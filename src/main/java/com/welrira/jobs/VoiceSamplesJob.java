/*
 * Adds nothing to the ProtocolResponseJob base except fixing SamplesResponse as the reply type.
 * The caller builds the hash request.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.net.protocol.request.VoiceSampleHashRequest;

/**
 * Sends a prebuilt voice sample hash request and expects a SamplesResponse.
 */
public final class VoiceSamplesJob extends ProtocolResponseJob<SamplesResponse> {

    public VoiceSamplesJob(VoiceSampleHashRequest request) {
        super(request, SamplesResponse.class);
    }
}
