package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.request.LocationReportRequest;

public class FacebookRequestBase extends LocationReportRequest {

    public FacebookRequestBase() {
        // Subclasses using the no-argument constructor send id 1114125; the byte overload sends
        // 1114179.
        super(1114125);
    }

    // the byte only selects this overload, which sends another request id
    protected FacebookRequestBase(byte test) {
        super(1114179);
    }
}
