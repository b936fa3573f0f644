/*
 * Type-131079 response built on RecordSetResponse. It adds no accessors, so its body is read
 * through inherited members.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;

/**
 * RecordSetResponse whose body starts out as an empty RecordSet.
 */
public final class RouteAlternativesResponse extends RecordSetResponse {
    public RouteAlternativesResponse() {
        super(131079, new RecordSet());
    }
}
