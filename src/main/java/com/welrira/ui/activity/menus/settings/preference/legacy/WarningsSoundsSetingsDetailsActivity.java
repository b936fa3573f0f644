/*
 * Shows the warning settings from pref_warnings under the sound title, using a
 * SoundWarningsSettingsController built in onStart from the launching intent. In onStop, the
 * controller is removed from the default shared preferences.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.SoundWarningsSettingsController;

public class WarningsSoundsSetingsDetailsActivity extends CommonPreferenceActivity {

	private SoundWarningsSettingsController warningsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_warnings); // ustawienia do
															// dzwieku
	}

	@Override
	protected void onStart() {

		super.onStart();
		// The title is set on each start rather than taken from the resource.
		setTitle(R.string.sound);

        // Receives the whole launching intent, not only its extras.
        warningsController = new SoundWarningsSettingsController(this, getIntent());
	}

	@Override
	protected void onStop() {
		SoundWarningsSettingsController controller = this.warningsController;
		// Reads the controller's activity field to get the default shared preferences and
		// unregisters it before super.onStop; this needs onStart to have run so the field is set.
		PreferenceManager.getDefaultSharedPreferences(controller.activity).unregisterOnSharedPreferenceChangeListener(controller);
		super.onStop();
	}
}
