/*
 * Builds message type 65608 from a user id, the client config and a notification id. It adds three
 * flags for whether the notification was displayed, forwarded or cancelled, plus a free-text log.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;

/**
 * Reports what happened to one push notification.
 */
public final class NotificationReportRequest extends Packet {

	public NotificationReportRequest() {
		super(65608);
	}

	public NotificationReportRequest(String userId, ClientConfig config, long notificationId, boolean displayed, boolean forwarded, boolean cancelled, String log) {
		this();
		PropertyBag bag = this.getRootRecord();
		// The user id goes under the generic "id" key.
		bag.putObject("id", userId);
		bag.putBag("client.config", config);
		bag.putLong("notification.id", notificationId);
		bag.putBoolean("displayed", displayed);
		bag.putBoolean("forwarded", forwarded);
		bag.putBoolean("cancelled", cancelled);
		bag.putObject("log", log);
	}

}
