/*
 * Shows the internet connection settings from pref_internet and acts as the GprsView for an
 * InternetConnectionController created in onStart. Through addRoamingPreferences the controller
 * can append the roaming protector settings. While resumed, the controller listens to
 * shared-preference changes.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.GprsView;
import com.welrira.ui.activity.menus.settings.preference.models.InternetConnectionController;

public class LegacyInternetConnectionSettingsPreferenceActivity extends CommonPreferenceActivity implements GprsView {

	/**
	 * Package-private; replaced with a new controller on every onStart.
	 */
	InternetConnectionController connectionController;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_internet);
	}

    @Override
    public final void addRoamingPreferences() {
        // Adds the roaming protector settings below the existing entries instead of replacing the
        // screen.
        addPreferencesFromResource(R.xml.roaming_protector_settings);
    }

	@Override
	public void onStart() {

        super.onStart();
		connectionController = new InternetConnectionController(this, this);
	}

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters after super.onPause, mirroring the registration in onResume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(connectionController);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh comes before registration, so the controller matches the current values
		// before it starts receiving change events.
		connectionController.refresh();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(connectionController);
	}
}
