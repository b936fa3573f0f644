/*
 * Shows the reset-to-defaults settings screen and hands lifecycle control to a
 * ResetSettingsController. The controller is built on each start, with this fragment as the
 * PreferenceFinder it uses to look up entries. It is resumed after super.onResume and paused
 * before super.onPause, so it is active only while the screen is in the foreground.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;
import com.welrira.ui.activity.menus.settings.preference.models.ResetSettingsController;

public class ResetSettingsDetailsFragment extends PreferenceFragment implements PreferenceFinder {
   private ResetSettingsController resetModel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_reset_settings);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(this.getString(R.string.default_settings_title));
      this.resetModel = new ResetSettingsController(this.getActivity(), this);
   }

   @Override
   public void onPause() {
      this.resetModel.pause();
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.resetModel.resume();
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }
}
