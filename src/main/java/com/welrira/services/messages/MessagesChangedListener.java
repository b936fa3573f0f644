/*
 * Called by NotificationMessages when messages changed while a notification was pending. It takes
 * no arguments.
 */
package com.welrira.services.messages;

public interface MessagesChangedListener {

	public void onMessagesChanged();
}
