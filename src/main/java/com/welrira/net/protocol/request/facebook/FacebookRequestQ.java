package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;

public final class FacebookRequestQ extends Packet {

    public FacebookRequestQ() {
        // Passes this request's fixed message id to Packet.
        super(1114146);
    }
}
