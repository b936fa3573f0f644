/*
 * Packet subclass whose no-argument constructor hands the fixed value 1179653 to Packet.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.net.protocol.Packet;

public final class Message1179653 extends Packet {
	
	public Message1179653() {
        super(1179653);
    }
}
