/*
 * Declares packet type 0x20014 and adds no fields or accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class SyncResponse extends Packet {
    public SyncResponse() {
        super(0x20014);
    }
}
