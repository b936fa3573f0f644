/*
 * Single-method contract for objects that expose a refresh() call.
 */
package com.welrira.services.core.providers;

public interface Refreshable {
	void refresh();
}
