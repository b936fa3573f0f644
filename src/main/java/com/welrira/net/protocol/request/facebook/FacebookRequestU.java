package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;

public final class FacebookRequestU extends Packet {
    public FacebookRequestU() {
        // Passes this request's fixed message id to Packet.
        super(1114162);
    }
}
