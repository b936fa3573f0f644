/*
 * Shows the reset options from pref_reset_settings and gives them to a ResetSettingsController
 * built in onStart. The controller is refreshed on every resume and released on every pause, so it
 * is only active while the screen is in the foreground.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;
import com.welrira.ui.activity.menus.settings.preference.models.ResetSettingsController;

public class LegacyResetSettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceFinder {

	private ResetSettingsController resetController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_reset_settings); 
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart always runs before onResume, so the controller exists when refresh is called.
		resetController = new ResetSettingsController(this, this);	
	}

    @Override
    protected void onPause() {
        // Released before super.onPause, the reverse of onResume, where refresh runs after
        // super.onResume.
        resetController.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetController.refresh();
    }

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }
}
