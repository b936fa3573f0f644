/*
 * Declares packet type 0x22000A, then passes a new RecordSet to copyFrom right after the super
 * call.
 */
package com.welrira.net.protocol.errors.extended;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet;

public final class ExtendedResponse22000A extends Packet {
    public ExtendedResponse22000A() {
        super(0x22000A);
        this.copyFrom(new RecordSet());
    }
}
