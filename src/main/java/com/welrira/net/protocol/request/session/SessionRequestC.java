/*
 * Typed request whose only content is its fixed message id 2162698.
 */
package com.welrira.net.protocol.request.session;

import com.welrira.net.protocol.request.TypedRequest;

public final class SessionRequestC extends TypedRequest {

    public SessionRequestC() {
        super(2162698);
    }
}
