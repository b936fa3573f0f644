/*
 * Shows the voice-message frequency screen from pref_sound_freq. In onStart it builds a
 * SoundSettingsPreferences and binds the checkbox-list preference to that controller and to the
 * frequency list preference. While resumed, both the controller and the checkbox list listen to
 * shared-preference changes. It allows only the two sound fragments to be instantiated.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundCommunicatesFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.models.SoundSettingsPreferences;
import com.welrira.ui.components.WarningFreqCheckboxListPreference;

public class SoundCommunicatesActivity extends CommonPreferenceActivity implements
        SoundSettingsPreferences.PreferenceLookup {

	private SoundSettingsPreferences soundController;
	private WarningFreqCheckboxListPreference frequencyPreference;

	@Override
	protected void onStart() {

		super.onStart();

        soundController = new SoundSettingsPreferences(this, getIntent().getExtras(), this);

		// onCreate has already inflated pref_sound_freq, so both keys can be found; if either is
		// missing, the cast or bind call fails.
		frequencyPreference = (WarningFreqCheckboxListPreference) findPreference("pref_voice_messages_frequency_checkboxes");
		// Binds the checkbox list to the controller and to the single-choice frequency preference,
		// so the two stay linked.
		frequencyPreference.bind(soundController, (ListPreference) findPreference("pref_voice_messages_frequency"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_sound_freq);
	}

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

    @Override
    public void onPause() {

        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(soundController);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(frequencyPreference);
    }

    @Override
    public void onResume() {

        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(soundController);
        // The checkbox list registers as its own listener as well as the controller, and both are
        // removed together in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(frequencyPreference);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any fragment name other than these two classes returns false and is refused.
        return isFragmentNamed(SoundCommunicatesFragment.class, fragmentName) || 
        	   isFragmentNamed(SoundSettingsDetailsFragment.class, fragmentName);
    }
}
