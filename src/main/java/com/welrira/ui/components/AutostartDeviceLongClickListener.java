/*
 * Long-press listener for one device row. Each press builds a DeviceDeleteDialog over the
 * preference's model and shows the autostart_device_delete_options items; the chosen item goes to
 * DeleteDialogClickListener together with this row's index.
 */
package com.welrira.ui.components;

import android.view.View;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.DeleteDialogClickListener;
import com.welrira.ui.activity.menus.settings.preference.DeviceDeleteDialog;
import com.welrira.view.AlertDialogBuilder;

/**
 * A long press on a device row offers to delete that device or all of them.
 */
final class AutostartDeviceLongClickListener implements View.OnLongClickListener {

	private final AutostartDevicesCheckboxListPreference preference;
	private final int position;

	AutostartDeviceLongClickListener(AutostartDevicesCheckboxListPreference preference, int position) {
		this.preference = preference;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View v) {
		// The preference screens hosting this list are CommonPreferenceActivity instances.
		CommonPreferenceActivity activity = (CommonPreferenceActivity) this.preference.getContext();
		// A new delete dialog is built on every press, always over the same shared model.
		DeviceDeleteDialog dialog = new DeviceDeleteDialog(activity, this.preference.model);
		new AlertDialogBuilder(activity)
				.setItems(R.array.autostart_device_delete_options, new DeleteDialogClickListener(dialog, this.position))
				.show();
		// Returning true consumes the long press, so the row's click handling does not also run
		// afterwards.
		return true;
	}
}
