/*
 * Declares a typed request that carries only the fixed message id 2162698's sibling id 1114122.
 */
package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.request.TypedRequest;

public final class FacebookRequestB extends TypedRequest {

    public FacebookRequestB() {
        super(1114122);
    }
}
