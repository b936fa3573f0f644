/*
 * Declares packet type 0x20015 and adds no fields or accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class SyncStatusResponse extends Packet {
    public SyncStatusResponse() {
        super(0x20015);
    }
}
