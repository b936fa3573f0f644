/*
 * Sends a connection-info request and expects the reply to parse as a PackagesRequest; all job
 * behavior comes from ProtocolResponseJob.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.PackagesRequest;
import com.welrira.net.protocol.request.ConnectionInfoRequest;

public final class AuxiliaryRequestJob extends ProtocolResponseJob<PackagesRequest> {

    public AuxiliaryRequestJob() {
        super(new ConnectionInfoRequest(), PackagesRequest.class);
    }
}
