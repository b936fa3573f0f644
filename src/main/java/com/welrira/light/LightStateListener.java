/*
 * Single-method callback that reports the screen state as a boolean.
 */
package com.welrira.light;

/**
 * Receives the screen's light state: true when the screen is on.
 */
public interface LightStateListener {
	void onStateChanged(boolean isScreenOn);
}
