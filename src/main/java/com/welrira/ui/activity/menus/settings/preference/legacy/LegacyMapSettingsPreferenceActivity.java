/*
 * Shows the map settings from pref_map. The place-categories entry opens SettingsMapPoisActivity,
 * and a MapSettingsController, created in onStart, receives shared-preference changes while the
 * screen is resumed.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.SettingsMapPoisActivity;
import com.welrira.ui.activity.menus.settings.preference.models.MapSettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.MapSettingsView;

public class LegacyMapSettingsPreferenceActivity extends CommonPreferenceActivity implements MapSettingsView {

	private MapSettingsController mapController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_map);
		// pref_map must contain key_map_place_categories; otherwise findPreference returns null
		// and setIntent throws. Attaching the intent makes a tap on the entry start
		// SettingsMapPoisActivity without a click handler.
		final Intent intent = new Intent(this, SettingsMapPoisActivity.class);
        final Preference preference = findPreference("key_map_place_categories");
        preference.setIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new controller is built on each onStart and receives this activity as both of its
		// arguments.
		mapController = new MapSettingsController(this, this);
	}

    @Override
    public final Preference findPreferenceByKey(String key) {

        return findPreference(key);
    }

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mapController);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered after super.onResume and removed in onPause, so changes made while paused are
		// not delivered.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(mapController);
	}
}
