/*
 * Shows the internet connection settings screen and drives it through an
 * InternetConnectionController built on each start, with this fragment as its GprsView. On resume
 * the controller is refreshed and then registered as a shared-preference listener; on pause it is
 * unregistered. The controller can ask the fragment to append the roaming preferences.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.InternetConnectionController;
import com.welrira.ui.activity.menus.settings.preference.models.GprsView;

public class InternetConnectionDetailsFragment extends PreferenceFragment implements GprsView {
   InternetConnectionController connectionModel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_internet);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.connectionModel = new InternetConnectionController(this, this.getActivity());
      this.getActivity().setTitle(R.string.settings_menu_s_gprs_settings);
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.connectionModel);
   }

   @Override
   public void onResume() {
      super.onResume();
      // This relies on onStart having built connectionModel, and the lifecycle runs onStart before
      // onResume.
      this.connectionModel.refresh();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.connectionModel);
   }

   @Override
   public final void addRoamingPreferences() {
      // Inflating adds to the existing screen, so each call appends another copy of the roaming
      // preferences.
      this.addPreferencesFromResource(R.xml.roaming_protector_settings);
   }
}
