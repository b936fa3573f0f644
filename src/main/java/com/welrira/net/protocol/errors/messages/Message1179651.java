/*
 * Packet subclass whose no-argument constructor hands the fixed value 1179651 to Packet.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.net.protocol.Packet;

public final class Message1179651 extends Packet {
	public Message1179651() {
        super(1179651);
    }
}
