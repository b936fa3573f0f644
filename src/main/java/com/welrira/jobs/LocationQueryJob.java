package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.ConfigEmailRequest;
import com.welrira.net.protocol.errors.DeleteRequest;

public final class LocationQueryJob extends ProtocolJob<DeleteRequest> {

    public LocationQueryJob(ClientConfig clientConfig, String email) {
        super(new ConfigEmailRequest(clientConfig, email), DeleteRequest.class);
    }
}
