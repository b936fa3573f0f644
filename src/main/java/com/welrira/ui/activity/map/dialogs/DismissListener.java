/*
 * Callback interface with a single method, invoked on dismissal.
 */
package com.welrira.ui.activity.map.dialogs;

public interface DismissListener {
	public void onDismissed();
}
