/*
 * Reads its unit, step and range from XML attributes when built, restores or defaults the float in
 * onSetInitialValue, and opens a settings dialog on click with the current value and those bounds.
 * The dialog's answer comes back through setValue, which writes the float, refreshes the summary
 * and notifies listeners.
 */
package com.welrira.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogLauncherActivity;

/**
 * A float setting (fuel consumption) edited in SeekBarEditDialog. The value is stored as a float
 * under the preference key and shown with its unit as the summary. The range and the step come
 * from the plain attributes "units", "interval", "minValue" and "maxValue" of the XML entry; the
 * range is counted in steps, as the dialog expects.
 */
public class SeekBarPreference extends Preference {

	private final String units;
	private final float interval;
	private final int minValue;
	private final int maxValue;
	private float value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.units = attrs.getAttributeValue(null, "units");
		// The attributes are read with a null namespace, so only unprefixed names in the XML entry
		// match. Missing ones fall back to a step of 1 and a range of 0 to 100 steps.
		this.interval = attrs.getAttributeFloatValue(null, "interval", 1f);
		this.minValue = attrs.getAttributeIntValue(null, "minValue", 0);
		this.maxValue = attrs.getAttributeIntValue(null, "maxValue", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getFloat(index, 0f);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// The framework only calls onGetDefaultValue when the entry has a default, so without one
		// defaultValue is null here and 0 is used.
		float def = defaultValue != null ? (Float) defaultValue : 0f;
		// On restore the persisted float wins and def only covers a key never stored. setValue
		// then writes the value back, so a first run stores the default.
		this.setValue(restorePersistedValue ? this.getPersistedFloat(def) : def);
	}

	/**
	 * Stores the value picked in the dialog and shows it.
	 */
	public final void setValue(float value) {
		this.value = value;
		this.persistFloat(value);
		// A value of 6.5 shows as "6.5" followed by a space and the unit when units is set, and as
		// plain "6.5" without it.
		this.setSummary(this.units != null ? value + " " + this.units : String.valueOf(value));
		this.notifyChanged();
	}

	@Override
	protected void onClick() {
		// The key names the dialog, whose answer SettingsDialogResultHelper hands back to setValue.
		SettingsDialogHelper helper;
		// Any key other than the two named ones, a null key included, opens the third dialog.
		if ("pref_fuel_consumption_min".equals(this.getKey())) {
			helper = SettingsDialogHelper.DIALOG_SETTINGS_FUEL_MIN_CONSUMPTION;
		} else if ("pref_fuel_consumption_max".equals(this.getKey())) {
			helper = SettingsDialogHelper.DIALOG_SETTINGS_FUEL_MAX_CONSUMPTION;
		} else {
			helper = SettingsDialogHelper.DIALOG_SETTINGS_FUEL_HWS_CONSUMPTION;
		}
		CharSequence title = this.getTitle();
		// The array order value, units, step, min, max, title is the layout the dialog reads, and
		// a null title is sent as an empty string. The cast throws if the preference's context is
		// not an Activity.
		SettingsDialogLauncherActivity.launch((Activity) this.getContext(), helper, new Object[] {
				this.value, this.units, this.interval, this.minValue, this.maxValue, title != null ? title.toString() : "" });
	}
}
