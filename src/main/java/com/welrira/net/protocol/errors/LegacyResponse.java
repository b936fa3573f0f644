/*
 * Deprecated packet type 0x2001D with no fields or accessors of its own.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

@Deprecated
public final class LegacyResponse extends Packet {
    public LegacyResponse() {
        super(0x2001D);
    }
}
