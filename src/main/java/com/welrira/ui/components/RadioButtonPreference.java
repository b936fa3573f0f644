/*
 * CheckBoxPreference that behaves like a radio button. group holds the preferences it excludes and
 * is filled by the caller. Clicking an unchecked one unchecks everything in group and then checks
 * itself through the normal click. Clicking a checked one does nothing, so the user cannot uncheck
 * it directly.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonPreference extends CheckBoxPreference {
	public final List<RadioButtonPreference> group = new ArrayList<RadioButtonPreference>();

	public RadioButtonPreference(Context context) {
		super(context);
	}

	public RadioButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onClick() {
		if(!isChecked()) {
			for (RadioButtonPreference r : group) {
				r.setChecked(false);
			}
			super.onClick();
		}
	}
	
}
