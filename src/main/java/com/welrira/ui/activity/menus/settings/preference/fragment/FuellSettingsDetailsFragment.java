/*
 * Shows the fuel consumption settings screen and sets the activity title on each start. Results
 * from dialogs are passed, with this fragment acting as the PreferenceFinder, to
 * SettingsDialogResultHelper.applySeekBarValue, which can look up the target preference by key.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.SettingsDialogResultHelper;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;

public class FuellSettingsDetailsFragment extends PreferenceFragment implements PreferenceFinder {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_fuel);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The request and result codes are not inspected here; only the returned Intent is
      // forwarded.
      SettingsDialogResultHelper.applySeekBarValue(data, this);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.settings_menu_fuel_consumption);
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }
}
