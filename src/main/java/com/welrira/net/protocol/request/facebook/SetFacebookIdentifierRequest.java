/*
 * Request packet with fixed id 1114153 whose toString shows the "id" string read from its root
 * record at the moment it is called.
 */
package com.welrira.net.protocol.request.facebook;

import com.welrira.net.protocol.Packet;

/**
 * Ustawia identyfikator Facebook, wysyła go serwerowi
 * 
 */
public final class SetFacebookIdentifierRequest extends Packet {

	public SetFacebookIdentifierRequest() {
		super(1114153);
	}

	@Override
	public final String toString() {
		return "SetFacebookIdentifierRequest [getId()=" + this.getRootRecord().getString("id") + "]";
	}

}
