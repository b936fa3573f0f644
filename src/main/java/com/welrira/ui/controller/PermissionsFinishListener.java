/*
 * Dialog button handler that finishes the permissions controller's activity, but only when its
 * host reports that the activity should finish.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;

final class PermissionsFinishListener implements DialogInterface.OnClickListener {

	private final PermissionsController permissions;

	PermissionsFinishListener(PermissionsController permissions) {
		this.permissions = permissions;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (permissions.host.shouldFinishActivity()) {
			permissions.activity.finish();
		}
	}

}
