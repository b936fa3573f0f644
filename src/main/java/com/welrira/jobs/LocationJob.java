package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.ConfigIdentifierSyncRequest;
import com.welrira.net.protocol.errors.PolicyResponse;

public final class LocationJob extends ProtocolJob<PolicyResponse> {

    public LocationJob(ClientConfig clientConfig, String email) {
        super(new ConfigIdentifierSyncRequest(clientConfig, email), PolicyResponse.class);
    }
}
