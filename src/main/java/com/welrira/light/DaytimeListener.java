/*
 * Callback that receives whether it is now day.
 */
package com.welrira.light;

public interface DaytimeListener {
	void setDaytime(boolean day);
}
