/*
 * Shows the display settings from pref_display and connects them to a DisplaySettingsController
 * backed by a DefaultSettingsStore, both created in onStart. While the activity is resumed, the
 * controller listens to the store and to shared preferences. A boolean returned by a launched
 * activity is written to the store, and the controller is then told to refresh.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.DisplaySettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;

public class LegacyDisplaySettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceFinder {

	private DefaultSettingsStore registryStore;
	private DisplaySettingsController displayController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_display);
	}

	@Override
	public void onStart() {

		super.onStart();

		registryStore = new DefaultSettingsStore(this);
		displayController = new DisplaySettingsController(this, this, registryStore);
	}

	@Override
	protected void onResume() {

        // Registered before super.onResume; both registrations are undone in onPause, so the
        // controller only reacts while visible.
        registryStore.addListener(displayController);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(displayController);

		super.onResume();
	}

	@Override
	protected void onPause() {

        registryStore.removeListener(displayController);
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(displayController);

		super.onPause();
	}

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one with no data intent, leaves the store and the screen
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // The result intent must carry "registry.key" and "registry.value"; a cancelled result or
        // a null data intent is ignored above.
        final RegistryKeys registryKey = RegistryKeys.fromName(this, data.getStringExtra("registry.key"));
        // A missing value extra reads as false.
        final boolean registryValue = data.getBooleanExtra("registry.value", false);

        // The order matters: the store is written first so that refreshPreference reads the new
        // value. The change callback then runs by hand with the key's entry name, so the
        // controller reacts as if the user made the change. Example: RESULT_OK with registry.value
        // true stores true and then fires the change for that key.
        registryStore.putBoolean(registryKey, registryValue);
        displayController.refreshPreference(registryKey);
        displayController.onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), registryKey.getEntryName(this));
    }
}
