/*
 * Describes the client's session request: session id, peer byte, secure level and codec lists.
 * ProtocolNegotiator sends it as the first handshake record and later stores the server-issued id
 * here.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class SessionParams implements PropertyBag.PropertyBagProvider {
    final KeyParams codecs;
    final byte secureLevel;
    private final byte peer;
    private byte[] sessionId;

    public SessionParams(byte secureLevel, KeyParams codecs) {
        this(secureLevel, codecs, (byte) 0);
    }

    private SessionParams(byte secureLevel, KeyParams codecs, byte peer) {
        setSessionId(null);
        this.peer = 0;
        // Only levels 0 and 1 are accepted; for example, 2 throws IllegalArgumentException with
        // message sec:2. peer is always 0.
        switch (secureLevel) {
            case 0:
            case 1:
                this.secureLevel = secureLevel;
                this.codecs = codecs;
                return;
            default:
                throw new IllegalArgumentException("sec:" + secureLevel);
        }
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag out = new PropertyBag();
        out.putObject("session", this.sessionId);
        out.putByte("peer", this.peer);
        out.putByte("secure", this.secureLevel);
        out.putBag("codecs", this.codecs);
        return out;
    }

    public final void setSessionId(byte[] sessionId) {
        // Stores a private copy, so later changes to the caller's array have no effect, and null
        // clears the id.
        byte[] copy = null;
        if (sessionId != null) {
            int length = sessionId.length;
            byte[] temp = new byte[length];
            System.arraycopy(sessionId, 0, temp, 0, temp.length);
            copy = temp;
        }

        this.sessionId = copy;
    }
}
