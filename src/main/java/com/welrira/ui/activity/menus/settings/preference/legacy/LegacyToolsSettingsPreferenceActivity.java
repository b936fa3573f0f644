/*
 * Shows the tools settings from pref_tools and, on each start, hands this activity to a
 * ResetPreferenceBinder as the finder it uses to locate preferences.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;
import com.welrira.ui.activity.menus.settings.preference.models.ResetPreferenceBinder;

public class LegacyToolsSettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceFinder {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_tools);	
	}

	@Override
	public void onStart() {
		super.onStart();
		// The binder is not stored; it is built for its effect on the preferences, with this
		// activity passed as both arguments.
		new ResetPreferenceBinder(this, this);
	}

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }
}
