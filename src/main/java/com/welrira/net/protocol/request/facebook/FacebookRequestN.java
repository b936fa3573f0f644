package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;

public final class FacebookRequestN extends Packet {

    public FacebookRequestN() {
        // Passes this request's fixed message id to Packet.
        super(1114158);
    }
}
