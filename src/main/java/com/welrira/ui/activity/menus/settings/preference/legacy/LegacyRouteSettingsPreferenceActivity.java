/*
 * Inflates no layout of its own: RouteSettingsModel, built in onStart from the intent extras,
 * fills the screen through PreferenceProvider. refresh empties the screen and onFrequencyChanged
 * inflates a given resource onto it. Dialog results and shared-preference changes go to the model.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceProvider;
import com.welrira.ui.activity.menus.settings.preference.models.RouteSettingsModel;

public class LegacyRouteSettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceProvider {

	RouteSettingsModel model;

	@Override
	public void onStart() {

		super.onStart();
		// Extras may be null when the launching intent carried none.
		model = new RouteSettingsModel(this, getIntent().getExtras(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls no super method and ignores requestCode and resultCode; the data intent, possibly
        // null, goes straight to the model.
        model.handleDialogResult(data);
	}

    //PreferenceProvider interface implementation
    @Override
    public final void onFrequencyChanged(int resourceId) {
        // Appends the resource to the current screen; clearing it first is done through refresh.
        addPreferencesFromResource(resourceId);
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void refresh() {

        final PreferenceScreen screen = getPreferenceScreen();

        // getPreferenceScreen returns null until a resource has been inflated, so clearing before
        // any content exists does nothing.
        if (screen != null) {
            screen.removeAll();
        }
    }

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

    @Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(model);
	}

	@Override
	public void onResume() {
		super.onResume();
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(model);
	}
}
