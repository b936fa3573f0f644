/*
 * Packet subclass built with value 1179658 that then calls copyFrom with a newly constructed
 * RecordSet.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet;

public final class Message1179658 extends Packet {

	public Message1179658() {
		super(1179658);
		copyFrom(new RecordSet());
	}
}
