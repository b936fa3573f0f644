package com.welrira.jobs;

import com.welrira.net.protocol.request.EulaUrlRequest;
import com.welrira.net.protocol.errors.EulaUrlResponse;

public final class GetCTEULAJob extends ProtocolJob<EulaUrlResponse> {

    /**
     * Records what the caller wants done with the result; the job itself does not read it.
     */
    public static enum ResultType { GET, SHOW }

    public final ResultType resultType;

    public GetCTEULAJob(ResultType resultType) {
        super(new EulaUrlRequest(), EulaUrlResponse.class);
        this.resultType = resultType;
    }
}
