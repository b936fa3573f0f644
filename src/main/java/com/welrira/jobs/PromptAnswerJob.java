/*
 * Passes the relation and temporary strings straight into a PromptAnswerRequest and expects a
 * PromptAnswerResponse. Nothing is kept on the job.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.PromptAnswerRequest;
import com.welrira.net.protocol.errors.PromptAnswerResponse;

public final class PromptAnswerJob extends ProtocolResponseJob<PromptAnswerResponse> {

    public PromptAnswerJob(String relation, String temporary) {
        super(new PromptAnswerRequest(relation, temporary), PromptAnswerResponse.class);
    }
}
