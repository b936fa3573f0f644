package com.welrira.services.messages;

/**
 * Receives the unread message count whenever NotificationMessages refreshes, once it is set as the
 * badge listener.
 */
public interface BadgeCountListener {

	void onCountChanged(int count);

}
