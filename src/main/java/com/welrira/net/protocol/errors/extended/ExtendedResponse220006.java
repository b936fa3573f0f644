/*
 * Declares extended packet type 0x220006 with no fields or accessors.
 */
package com.welrira.net.protocol.errors.extended;

import com.welrira.net.protocol.Packet;

public final class ExtendedResponse220006 extends Packet {
    public ExtendedResponse220006() {
        super(0x220006);
    }
}
