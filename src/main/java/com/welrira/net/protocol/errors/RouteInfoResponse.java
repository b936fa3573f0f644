/*
 * Type-131108 response whose RecordSet body holds entries, each turned into a RouteInfo when
 * getFirstItem is called.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.objects.RouteInfo;

import java.util.ArrayList;
import java.util.List;

public class RouteInfoResponse extends RecordSetResponse {
    public RouteInfoResponse() {
        super(131108, new RecordSet());
    }

    /**
     * Every body entry is wrapped, but only the first is returned; an empty body gives null.
     */
    public final RouteInfo getFirstItem()
    {
        // The list is sized to the body, so adding entries never forces it to grow.
        List<RouteInfo> result = new ArrayList<>(this.body.size());
        for (int i = 0; i < this.body.size(); i++)
            result.add(new RouteInfo(this.body.valueAt(i)));
        // Example: a body of three entries builds three RouteInfo objects and returns the one made
        // from index 0.
        return result.size() > 0 ? result.get(0) : null;
    }
}
