package com.welrira.jobs;

import com.welrira.net.protocol.request.PromptAnswerRequest;
import com.welrira.net.protocol.errors.PromptAnswerResponse;

public final class PlaceSearchJob extends ProtocolResponseJob<PromptAnswerResponse> {

    public PlaceSearchJob(String relation, String temporary) {
        super(new PromptAnswerRequest(relation, temporary), PromptAnswerResponse.class);
    }
}
