/*
 * Shows the sound settings screen and connects it to a SoundSettingsPreferences model, rebuilt on
 * each start from the fragment's arguments with this fragment as its preference lookup. The model
 * receives shared-preference changes between onResume and onPause and is released when the
 * fragment is destroyed.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.SoundSettingsPreferences;

public class SoundSettingsDetailsFragment extends PreferenceFragment implements SoundSettingsPreferences.PreferenceLookup {
   private SoundSettingsPreferences soundModel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_sound);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.sound);
      this.soundModel = new SoundSettingsPreferences(this.getActivity(), this.getArguments(), this);
   }

   @Override
   public void onDestroy() {
      // soundModel is assigned only in onStart, so this relies on the fragment having been started
      // before it is destroyed.
      this.soundModel.release();
      super.onDestroy();
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.soundModel);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.soundModel);
   }
}
