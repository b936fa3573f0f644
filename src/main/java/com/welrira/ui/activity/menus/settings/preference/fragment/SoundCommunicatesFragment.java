/*
 * Shows the voice-message frequency screen, where a checkbox-list preference is bound to the
 * SoundSettingsPreferences model and to the plain list preference that holds the frequency.
 * onStart builds the model from the fragment's arguments and performs the binding. Both the model
 * and the checkbox-list preference then listen for shared-preference changes between onResume and
 * onPause, so either can react when the stored frequency changes.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.SoundSettingsPreferences;
import com.welrira.ui.components.WarningFreqCheckboxListPreference;

public class SoundCommunicatesFragment extends PreferenceFragment implements SoundSettingsPreferences.PreferenceLookup {
   private SoundSettingsPreferences soundModel;
   private WarningFreqCheckboxListPreference frequencyPreference;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_sound_freq);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.sound_frequency);
      this.soundModel = new SoundSettingsPreferences(this.getActivity(), this.getArguments(), this);
      // No null check is made here: pref_sound_freq must define both keys with these exact types,
      // or the cast or the bind call fails.
      this.frequencyPreference = (WarningFreqCheckboxListPreference)this.findPreference("pref_voice_messages_frequency_checkboxes");
      this.frequencyPreference.bind(this.soundModel, (ListPreference)this.findPreference("pref_voice_messages_frequency"));
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.soundModel);
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.frequencyPreference);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.soundModel);
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.frequencyPreference);
   }
}
