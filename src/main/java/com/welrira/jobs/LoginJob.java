/*
 * Sends a caller-built LoginRequest through the ProtocolJob base, expecting a LoginCertResponse,
 * and copies the request's id into a public final field.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.errors.LoginCertResponse;

public final class LoginJob extends ProtocolJob<LoginCertResponse> {
    public final String id;

    public LoginJob(LoginRequest requestMessage) {
        super(requestMessage, LoginCertResponse.class);
        // Keeps the request id so the result can be matched to the login that started it.
        id = requestMessage.getId();
    }
}
