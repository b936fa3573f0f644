/*
 * Declares packet type 0x20009 and holds a transient enabled field that starts as true.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class FlagResponse extends Packet {
    private transient boolean enabled = true;

    public FlagResponse() {
        super(0x20009);
    }
}
