package com.welrira.jobs;

import com.welrira.net.protocol.request.MessageAnswerRequest;
import com.welrira.net.protocol.errors.ShareRequest;

public final class ZoneJob extends ProtocolResponseJob<ShareRequest> {

    public ZoneJob(Long relation) {
        // Passes null for the temporary value.
        this(relation, null);
    }

    public ZoneJob(Long relation, Long temporary) {
        super(new MessageAnswerRequest(relation, temporary), ShareRequest.class);
    }
}
