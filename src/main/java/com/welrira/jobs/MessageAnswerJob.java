/*
 * Builds a MessageAnswerRequest from a relation and a temporary value, both boxed Longs passed as
 * given, and expects a MessageAnswerResponse.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.request.MessageAnswerRequest;
import com.welrira.net.protocol.errors.MessageAnswerResponse;

public final class MessageAnswerJob extends ProtocolResponseJob<MessageAnswerResponse> {

    public MessageAnswerJob(Long relation) {
        // Passes null for the temporary value.
        this(relation, null);
    }

    public MessageAnswerJob(Long relation, Long temporary) {
        super(new MessageAnswerRequest(relation, temporary), MessageAnswerResponse.class);
    }
}
