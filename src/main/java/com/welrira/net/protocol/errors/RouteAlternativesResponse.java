package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;

/**
 * RecordRequest whose body starts out as an empty RecordSet.
 */
public final class RouteAlternativesResponse extends RecordRequest {
    public RouteAlternativesResponse() {
        super(131079, new RecordSet());
    }
}
