/*
 * Builds a PasswordRecoveryRequest from a target intent string and the client configuration, using
 * the ProtocolJob base with PasswordRecoveryResponse as the expected reply.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.PasswordRecoveryRequest;
import com.welrira.net.protocol.errors.PasswordRecoveryResponse;

public final class PasswordRecoveryJob extends ProtocolJob<PasswordRecoveryResponse> {

    public PasswordRecoveryJob(String targetIntent, ClientConfig clientConfig) {
        super(new PasswordRecoveryRequest(targetIntent, clientConfig), PasswordRecoveryResponse.class);
    }
}
