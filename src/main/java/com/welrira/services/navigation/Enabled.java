/*
 * A single boolean check that callers query to find out whether a feature is currently on.
 */
package com.welrira.services.navigation;

public interface Enabled {
	boolean isEnabled();
}
