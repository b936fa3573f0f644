/*
 * LocationReportRequest subclass sent under fixed message id 2162701, adding nothing else.
 */
package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.request.LocationReportRequest;

public final class SessionRequestD extends LocationReportRequest {

    public SessionRequestD() {
        super(2162701);
    }
}
