package com.welrira.jobs;

import com.welrira.net.protocol.request.PromptAnswerRequest;
import com.welrira.net.protocol.errors.MessageAlertRequest;

public final class PlaceSearchJob extends ProtocolResponseJob<MessageAlertRequest> {

    public PlaceSearchJob(String relation, String temporary) {
        super(new PromptAnswerRequest(relation, temporary), MessageAlertRequest.class);
    }
}
