package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

public final class NotificationsRequest extends Message2 {

	/**
	 * Carries only the message type, with no payload: it asks for the pending notification.
	 */
	public NotificationsRequest() {
		super(65583);
	}

}
