/*
 * Sent under id 1114179 through FacebookRequestBase's byte-selected constructor.
 */
package com.welrira.net.protocol.request.facebook;

public final class FacebookRequestL extends FacebookRequestBase {

    public FacebookRequestL() {
        super((byte) 0);
    }
}
