package com.welrira.services.core;

/**
 * Reports whether the app is online.
 */
public interface StateProbe {
	boolean isOnline();

	/**
	 * Whether the server answered the last login with an error that means it cannot serve now.
	 */
	boolean isServiceDown();
}
