/*
 * Shows the autostart settings screen and hands its preferences to an AutostartSettingsController.
 * The controller reaches back through the AutostartSettingsView methods to look up preferences,
 * drop the category or append the device list. onCreate inflates the XML, and onStart builds the
 * controller and gives it to the optional devices list as its data supplier. onResume and onPause
 * attach and detach both as shared-preference listeners, and onDestroy releases the controller.
 * The controller is created in onStart, so it already exists when onResume registers it.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsView;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsListener;
import com.welrira.ui.components.AutostartDevicesCheckboxListPreference;

public class AutostartDetailsFragment extends PreferenceFragment implements AutostartSettingsView {
   private AutostartSettingsListener settingsModel;
   private AutostartDevicesCheckboxListPreference devicesPreference;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_autostart);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.autostart);
      // A new controller is built on every start, so the one registered in onResume and released
      // in onDestroy is always the most recent one.
      this.settingsModel = new AutostartSettingsController(this.getActivity(), this);
      // The cast throws ClassCastException if this key is bound to another preference type; a
      // missing key gives null, which the checks here and in onPause and onResume allow.
      this.devicesPreference = (AutostartDevicesCheckboxListPreference)this.findPreference("pref_bluetooth_autostart_devices");
      if(this.devicesPreference != null) {
         this.devicesPreference.setDataSupplier(this.settingsModel);
      }

   }

   @Override
   public void onPause() {
      // The listeners are registered on resume and unregistered on pause, as on the other settings
      // screens. So changes reach the model while this screen is in the foreground.
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.settingsModel);
      if(this.devicesPreference != null) {
         this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.devicesPreference);
      }

      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.settingsModel);
      if(this.devicesPreference != null) {
         this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.devicesPreference);
      }

   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public final void removeCategory() {
      // A missing category is ignored, so a second call does nothing.
      Preference categoryPreference = this.findPreference("autostart_pref_category_key");
      if(categoryPreference != null) {
         this.getPreferenceScreen().removePreference(categoryPreference);
      }

   }

   @Override
   public final void addDevicePreferences() {
      // Inflating adds to the current screen rather than replacing it, so each call appends
      // another set of device preferences.
      this.addPreferencesFromResource(R.xml.pref_autostart_devices);
   }

   @Override
   public void onDestroy() {
      this.settingsModel.release();
      super.onDestroy();
   }
}
