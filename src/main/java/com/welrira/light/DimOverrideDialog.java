/*
 * Shows a non-cancelable yes/no dialog with the backlight settings override message. An instance
 * only carries an activity, which LightManager reads back to decide how the dialog is shown.
 */
package com.welrira.light;

import android.app.Activity;
import android.content.DialogInterface;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class DimOverrideDialog {

	Activity activity;

	public DimOverrideDialog(final Activity activity) {
		this.activity = activity;
	}

	public static void showOverrideDialog(Activity activity, boolean lefthandedMode,
			DialogInterface.OnClickListener onPositiveClickListener,
			DialogInterface.OnClickListener onNegativeClickListener) {
		new AlertDialogBuilder(activity, lefthandedMode)
				.setMessage(R.string.backlight_settings_override)
				.setPositiveButton(R.string.yes, onPositiveClickListener)
				.setNegativeButton(R.string.no, onNegativeClickListener)
				.setCancelable(false).show();
	}

}
