/*
 * Shows the display settings screen and connects it to a DisplaySettingsController that works on
 * the same DefaultSettingsStore it listens to. onStart creates the store and the controller and
 * adds the controller as a store listener. onResume and onPause attach and detach the controller
 * as a shared-preference listener, so preference edits reach it only while the screen is in the
 * foreground.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.activity.menus.settings.preference.models.DisplaySettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;

public class DisplaySettingsDetailsFragment extends PreferenceFragment implements PreferenceFinder {
   private DisplaySettingsController displayModel;
   private DefaultSettingsStore settings;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_display);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.settings = new DefaultSettingsStore(this.getActivity());
      // The fragment passes itself as the PreferenceFinder, so the controller looks up preferences
      // in this screen's hierarchy through findPreferenceByKey.
      this.displayModel = new DisplaySettingsController(this.getActivity(), this, this.settings);
      this.settings.addListener(this.displayModel);
      this.getActivity().setTitle(R.string.settings_menu_s_screen_settings);
   }

   @Override
   public void onStop() {
      super.onStop();
      this.settings.addListener(this.displayModel);
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.displayModel);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.displayModel);
   }
}
