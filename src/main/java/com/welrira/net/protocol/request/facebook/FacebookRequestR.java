package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Message2;

public final class FacebookRequestR extends Message2 {

    public FacebookRequestR() {
        // Passes this request's fixed message id to Message2.
        super(1114145);
    }
}
