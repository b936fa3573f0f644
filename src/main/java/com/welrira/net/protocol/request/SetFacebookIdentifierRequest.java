/*
 * Packet of type 65577 that carries one "id" string, which toString reads back from the root
 * record.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class SetFacebookIdentifierRequest extends Packet {
	
	public SetFacebookIdentifierRequest(String facebookId) {
		this();
		this.getRootRecord().putObject("id", facebookId);
	}

    public SetFacebookIdentifierRequest() {
        super(65577);
    }

	@Override
	public final String toString() {
		// Reads the id from the root record, so it shows null when the no-argument constructor was
		// used.
		return "SetFacebookIdentifierRequest [getId()=" + this.getRootRecord().getString("id") + "]";
	}
    
}
