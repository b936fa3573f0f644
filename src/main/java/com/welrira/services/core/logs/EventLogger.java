/*
 * Logging contract for category logs, exception reports, a network check and control over which
 * stored categories or ids get sent; it also covers DayNightLogger calls.
 */
package com.welrira.services.core.logs;

import com.welrira.light.daynightdetector.DayNightLogger;

public interface EventLogger extends DayNightLogger {
	void log(LogCategory category, String fmt, String unique, Object... varargs);
	void setSendCurrentLogs(Boolean bool);
	void logException(Throwable e);
	void setCategoriesToSend(String[] strings);
	void logSystem(String l, String unique, Object... varargs);
	boolean isNetworkConnected();
	String getCategoriesToSend();
	void sendLogsByIds();
	void sendPending();
	void flushLogs();
}
