package com.welrira.services.remote;

import com.welrira.services.messages.MessageListener;

/**
 * Lets UI code register for route messages and system status.
 */
public interface StatusListener {
	void setRouteListener(MessageListener listener);
	void setStatusListener(PacketListener statusListener);
}
