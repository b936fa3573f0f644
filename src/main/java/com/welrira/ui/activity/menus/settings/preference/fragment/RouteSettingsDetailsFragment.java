/*
 * Shows the route options screen, whose content is not inflated in onCreate but supplied by
 * RouteSettingsModel. The model is built on each start from the fragment's arguments. It can clear
 * the screen through refresh and append a preference resource through onFrequencyChanged. Dialog
 * results are forwarded to it, and it listens for shared-preference changes between onResume and
 * onPause.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.RouteSettingsModel;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceProvider;

public class RouteSettingsDetailsFragment extends PreferenceFragment implements PreferenceProvider {
   RouteSettingsModel routeModel;

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.trip_options_settings);
      this.routeModel = new RouteSettingsModel(this.getActivity(), this.getArguments(), this);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      this.routeModel.handleDialogResult(data);
   }

   @Override
   public final void onFrequencyChanged(int resId) {
      // Inflating adds to whatever the screen already holds, so refresh must run first for the new
      // resource to replace the current preferences rather than join them.
      this.addPreferencesFromResource(resId);
   }

   @Override
   public final void refresh() {
      PreferenceScreen screen = this.getPreferenceScreen();
      if(screen != null) {
         // A null screen means no resource has been added yet, so there is nothing to clear.
         screen.removeAll();
      }

   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }

   @Override
   public void onPause() {
      super.onPause();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.routeModel);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.routeModel);
   }
}
