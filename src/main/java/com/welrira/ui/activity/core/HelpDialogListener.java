/*
 * On any button press, starts WebViewActivity from the held Activity; the dialog is not dismissed
 * here.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.DialogInterface;

public final class HelpDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	public HelpDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WebViewActivity.start(activity);
	}
}
