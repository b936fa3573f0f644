package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

/**
 * Base class that only passes the message type code to Packet.
 */
public abstract class TypedRequest extends Packet {

	public TypedRequest(int type) {
		super(type);
	}
}
