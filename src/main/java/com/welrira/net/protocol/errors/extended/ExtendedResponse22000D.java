package com.welrira.net.protocol.errors.extended;

import com.welrira.net.protocol.errors.LocationReportResponse;

public final class ExtendedResponse22000D extends LocationReportResponse {
    public ExtendedResponse22000D() {
        // Extends LocationReportResponse rather than Packet, unlike its sibling classes.
        super(0x22000D);
    }
}
