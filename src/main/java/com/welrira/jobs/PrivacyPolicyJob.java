/*
 * Builds a PolicyRequest from the client configuration and an email, using the ProtocolJob base
 * with PolicyResponse as the reply type.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.PolicyRequest;
import com.welrira.net.protocol.errors.PolicyResponse;

public final class PrivacyPolicyJob extends ProtocolJob<PolicyResponse> {

    public PrivacyPolicyJob(ClientConfig clientConfig, String email) {
        super(new PolicyRequest(clientConfig, email), PolicyResponse.class);
    }
}
