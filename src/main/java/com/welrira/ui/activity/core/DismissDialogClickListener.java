/*
 * Stateless shared listener that dismisses whichever dialog was clicked, so a button can close a
 * dialog without its own handler.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	static final DialogInterface.OnClickListener instance = new DismissDialogClickListener();

	private DismissDialogClickListener() {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
