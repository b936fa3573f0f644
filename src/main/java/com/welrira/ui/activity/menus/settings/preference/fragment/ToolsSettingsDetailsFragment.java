/*
 * Shows the other-options settings screen. On each start it sets the title and hands the activity,
 * together with this fragment as a PreferenceFinder, to a new ResetPreferenceBinder. No reference
 * to the binder is kept, and no listeners are registered here.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;
import com.welrira.ui.activity.menus.settings.preference.models.ResetPreferenceBinder;

public class ToolsSettingsDetailsFragment extends PreferenceFragment implements PreferenceFinder {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_tools);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.others_options);
      new ResetPreferenceBinder(this.getActivity(), this);
   }

   @Override
   public final Preference findPreferenceByKey(String key) {
      return this.findPreference(key);
   }
}
