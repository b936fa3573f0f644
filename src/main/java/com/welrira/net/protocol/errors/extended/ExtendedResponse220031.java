/*
 * Declares extended packet type 0x220031 with no fields or accessors.
 */
package com.welrira.net.protocol.errors.extended;

import com.welrira.net.protocol.Packet;

public final class ExtendedResponse220031 extends Packet {
    public ExtendedResponse220031() {
        super(0x220031);
    }
}
