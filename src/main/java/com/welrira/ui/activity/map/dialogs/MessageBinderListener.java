/*
 * Listener that maps an error response, or an inline-handled flag, to a message type, and is also
 * notified of dismissal.
 */
package com.welrira.ui.activity.map.dialogs;

import com.welrira.net.protocol.errors.ErrorResponse;

public interface MessageBinderListener extends DismissListener {
	public static enum MessageType {
		NONE,
		TOAST,
		TOAST_FORCED,
		MODAL,
	}
	
	public MessageType resolveMessageType(ErrorResponse errorResponse);
	public MessageType messageTypeForFlag(boolean handledInline);
}
