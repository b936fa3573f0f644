package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.Message2;

public final class SessionRequestB extends Message2 {

    public SessionRequestB() {
        // Passes this request's fixed message id to Message2.
        super(2162737);
    }
}
