/*
 * The two constructors differ only in whether an email reaches EulaFilesRequest. Both use the
 * ProtocolJob base with UrlsResponse as the reply type, and neither value is stored on the job.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.errors.UrlsResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.request.EulaFilesRequest;

/**
 * Sends the client configuration, optionally with an email address, and expects a UrlsResponse.
 */
public final class EulaFilesJob extends ProtocolJob<UrlsResponse> {

    public EulaFilesJob(ClientConfig config) {
        super(new EulaFilesRequest(config), UrlsResponse.class);
    }

    public EulaFilesJob(ClientConfig config, String email) {
        super(new EulaFilesRequest(config, email), UrlsResponse.class);
    }
}
