/*
 * Shows the fuel settings from pref_fuel and exposes findPreferenceByKey, so
 * SettingsDialogResultHelper can find the preference a dialog result belongs to and apply the
 * returned seek-bar value.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.SettingsDialogResultHelper;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;

public class LegacyFuellSettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceFinder {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_fuel); 
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The data intent is passed without checking requestCode or resultCode, and may be null;
        // any filtering happens inside the helper.
        SettingsDialogResultHelper.applySeekBarValue(data, this);
    }

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }
}
