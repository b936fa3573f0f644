package com.welrira.jobs;

import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.errors.CertRequest;

public final class TokenJob extends ProtocolJob<CertRequest> {
    public final String id;

    public TokenJob(LoginRequest requestMessage) {
        super(requestMessage, CertRequest.class);
        // Keeps the request id so the result can be matched to the login that started it.
        id = requestMessage.getId();
    }
}
