/*
 * Declares the three background-state notifications a presenter must be able to show.
 */
package com.welrira.services.background;

public interface BackgroundNotifier {
	void showShouldBeClosedNotification();
	void showAutostopNotification();
	void showAutostartNotification();
}
