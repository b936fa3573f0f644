/*
 * Shows the sound settings from pref_sound and connects them to a SoundSettingsPreferences built
 * in onStart from the intent extras, with this activity as its preference lookup. While the screen
 * is resumed, the controller listens to shared preferences, and it is released in onDestroy.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.SoundSettingsPreferences;

public class LegacySoundSettingsPreferenceActivity extends CommonPreferenceActivity implements
        SoundSettingsPreferences.PreferenceLookup {

	private SoundSettingsPreferences soundController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_sound); // ustawienia do dzwieku
	}

	@Override
	public void onStart() {

		super.onStart();
        // A new controller replaces the field on each onStart; onDestroy releases only the last
        // one.
        soundController = new SoundSettingsPreferences(this, getIntent().getExtras(), this);
	}

	@Override
	public void onDestroy() {
		soundController.release();
		super.onDestroy();
	}

    @Override
    public final Preference findPreferenceByKey(String key) {

        return findPreference(key);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the controller gets no change events while
		// the screen is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(soundController);
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(soundController);
	}
}
