/*
 * Shows the map appearance settings screen and makes the place-categories entry open
 * SettingsMapPoisActivity. Preference changes are routed to a MapSettingsController, which is
 * rebuilt on each start with this fragment as its MapSettingsView. The controller is registered as
 * a shared-preference listener between onResume and onPause.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.SettingsMapPoisActivity;
import com.welrira.ui.activity.menus.settings.preference.models.MapSettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.MapSettingsView;

public class MapSettingsDetailsFragment extends PreferenceFragment implements MapSettingsView {
   private MapSettingsController mapModel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_map);
      // pref_map must define this key: findPreference returns null otherwise, and setIntent would
      // throw. With the intent set, the framework launches the activity when the entry is tapped,
      // so no click listener is needed.
      this.findPreference("key_map_place_categories").setIntent(new Intent(this.getActivity(), SettingsMapPoisActivity.class));
   }

   @Override
   public void onStart() {
      super.onStart();
      Activity activity = this.getActivity();
      this.mapModel = new MapSettingsController(activity, this);
      activity.setTitle(R.string.settings_menu_s_map_appearance);
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.mapModel);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.mapModel);
   }
}
