/*
 * Checkbox list preference backed by an AutostartSettingsListener, which serves as both the data
 * supplier and the model. Each checkbox gets click and long-click listener objects built from this
 * preference and the checkbox index.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsListener;

public class AutostartDevicesCheckboxListPreference extends AbstractItemCheckboxListPreference {
	AutostartSettingsListener model;

	public AutostartDevicesCheckboxListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutostartDevicesCheckboxListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets both fields from one object so they always refer to the same model. Call it before the
	 * view is created.
	 */
	public final void setDataSupplier(AutostartSettingsListener lat) {
		this.dataSupplier = lat;
		this.model = lat;
	}

	@Override
	protected final View.OnClickListener createClickListener(final int i) {
		return new AutostartDeviceClickListener(this, i);
	}

	@Override
	protected final View.OnLongClickListener createLongClickListener(final int i) {
		return new AutostartDeviceLongClickListener(this, i);
	}
}
