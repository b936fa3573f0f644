/*
 * Defines packet type 65583, which has only a no-argument constructor.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;

public final class NotificationsRequest extends Packet {

	/**
	 * Carries only the message type, with no payload: it asks for the pending notification.
	 */
	public NotificationsRequest() {
		super(65583);
	}

}
