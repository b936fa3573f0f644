/*
 * Declares packet type 0x2001C and adds no fields or accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class ConfigResponse extends Packet {
    public ConfigResponse() {
        super(0x2001C);
    }
}
