/*
 * Packet subclass whose no-argument constructor hands the fixed value 1179680 to Packet.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.net.protocol.Packet;

public final class Message1179680 extends Packet {
	public Message1179680() {
	    super(1179680);
	}
}
