package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;

/**
 * RecordRequest whose body starts out as an empty RecordSet.
 */
public final class HistoryRequest extends RecordRequest {
    public HistoryRequest() {
        super(131079, new RecordSet());
    }
}
