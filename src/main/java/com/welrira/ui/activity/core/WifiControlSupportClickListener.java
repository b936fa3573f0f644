/*
 * Dialog click listener that forwards the pressed button's which code to the owning activity's
 * onDialogButton, which decides the response.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;

final class WifiControlSupportClickListener implements DialogInterface.OnClickListener {
	private final WiFiControlSupportActivity activity;

	WifiControlSupportClickListener(WiFiControlSupportActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.onDialogButton(which);
	}
}
