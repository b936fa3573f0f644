/*
 * Shows the on-road warning sound settings screen and, on each start, creates a
 * SoundWarningsSettingsController for the hosting activity. The host must be a
 * CommonPreferenceActivity, because the activity is cast to that type before it is passed to the
 * controller.
 */
package com.welrira.ui.activity.menus.settings.preference.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.SoundWarningsSettingsController;

public class WarningsSoundSettingsDetailsFragment extends PreferenceFragment {
   private SoundWarningsSettingsController warningsController;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.addPreferencesFromResource(R.xml.pref_warnings);
   }

   @Override
   public void onStart() {
      super.onStart();
      this.getActivity().setTitle(R.string.sound_onroad_warnings_label);
      CommonPreferenceActivity activity = (CommonPreferenceActivity)this.getActivity();
      this.getArguments();
      this.warningsController = new SoundWarningsSettingsController(activity);
   }
}
