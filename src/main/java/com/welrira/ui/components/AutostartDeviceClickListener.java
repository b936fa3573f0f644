/*
 * Click listener bound to one device row's checkbox. It writes the checkbox's current state into
 * the preference's model at the row's fixed index; for example, ticking row 2 calls setChecked(2,
 * true).
 */
package com.welrira.ui.components;

import android.view.View;
import android.widget.CheckBox;

/**
 * Passes the new state of one device's checkbox to the autostart model, tagged with the row index
 * it was created for.
 */
final class AutostartDeviceClickListener implements View.OnClickListener {

	private final AutostartDevicesCheckboxListPreference preference;
	private final int position;

	AutostartDeviceClickListener(AutostartDevicesCheckboxListPreference preference, int position) {
		this.preference = preference;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// The checkbox has already toggled itself when the click arrives.
		this.preference.model.setChecked(this.position, ((CheckBox) v).isChecked());
	}
}
