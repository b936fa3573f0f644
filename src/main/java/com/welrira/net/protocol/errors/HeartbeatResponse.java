/*
 * Declares packet type 0x2000E and adds no fields or accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class HeartbeatResponse extends Packet {
    public HeartbeatResponse() {
        super(0x2000E);
    }
}
