/*
 * Dialog button handler that opens the system screen for letting this package modify system
 * settings, started for a result under a fixed request code.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class PermissionsSettingsListener implements DialogInterface.OnClickListener {

	private final int requestCode;
	private final PermissionsController permissions;

	PermissionsSettingsListener(PermissionsController permissions) {
		this.permissions = permissions;
		// The activity's onActivityResult receives this code when the settings screen returns.
		requestCode = 1281;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		permissions.activity.startActivityForResult(
			new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(
					Uri.parse("package:" + permissions.activity.getPackageName())
			),
			requestCode
		);
	}

}
