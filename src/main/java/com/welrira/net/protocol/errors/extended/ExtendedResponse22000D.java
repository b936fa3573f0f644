package com.welrira.net.protocol.errors.extended;

import com.welrira.net.protocol.errors.MessageRequest;

public final class ExtendedResponse22000D extends MessageRequest {
    public ExtendedResponse22000D() {
        // Extends MessageRequest rather than Packet, unlike its sibling classes.
        super(0x22000D);
    }
}
