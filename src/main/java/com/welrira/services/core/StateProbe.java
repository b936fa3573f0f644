package com.welrira.services.core;

/**
 * Reports whether the app is online.
 */
public interface StateProbe {
	boolean isOnline();
}
