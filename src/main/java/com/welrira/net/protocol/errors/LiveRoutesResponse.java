/*
 * The type code is written in hex: 0x20053 is 131155 in the decimal form the other responses use.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class LiveRoutesResponse extends Packet {
    public LiveRoutesResponse() {
        // Message carries only its type code, with no accessors for the root record.
        super(0x20053);
    }
}
