/*
 * A single-method callback for objects that reload their state on request.
 */
package com.welrira.services.useractivity;

public interface Refreshable {
	public void refresh();
}
