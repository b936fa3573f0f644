/*
 * Packet subclass whose no-argument constructor hands the fixed value 1179688 to Packet.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.net.protocol.Packet;

public final class Message1179688 extends Packet {
	public Message1179688() {
        super(1179688);
    }
}
