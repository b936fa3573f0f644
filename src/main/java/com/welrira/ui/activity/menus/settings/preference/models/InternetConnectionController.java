/*
 * Keeps the roaming parts of the internet connection screen in order. refresh appends the roaming
 * preferences once, when the build flag allows it, and then writes the selected roaming choice
 * into that list's summary. onSharedPreferenceChanged updates the summary again when that choice
 * changes, and it sends a start broadcast when the notification switch is turned on. Keys the view
 * does not hold leave both steps with nothing to do.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import com.welrira.AppConfig;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

/**
 * Internet connection settings. When the build has the roaming protector its settings are shown
 * here too, and switching its notifications on starts it.
 */
public final class InternetConnectionController implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final GprsView view;
    private final Context context;
    private final DefaultSettingsStore settings;

    public InternetConnectionController(GprsView view, Context context) {
        this.view = view;
        this.context = context;
        // The controller has its own store, read only to check the notification switch's new
        // value.
        this.settings = new DefaultSettingsStore(context);
    }

    public final void refresh() {
        // The roaming settings are appended once; their switch tells whether they are there.
        if (AppConfig.roamingProtectorEnabled
                && view.findPreferenceByKey(RegistryKeys.ROAMING_PROTECTOR_NOTIFICATION_SWITCH.getEntryName(context)) == null) {
            view.addRoamingPreferences();
        }
        // The summary is rewritten on every refresh, whether or not the roaming preferences were
        // just added.
        showRoamingChoice();
    }

    /**
     * A choice list shows its current entry as the summary.
     */
    private void showRoamingChoice() {
        final Preference preference = view.findPreferenceByKey(RegistryKeys.ROAMING_GPRS_.getEntryName(context));
        // With no selected entry, getEntry gives null and the summary keeps whatever it showed
        // before.
        if (preference instanceof ListPreference && ((ListPreference) preference).getEntry() != null) {
            preference.setSummary(((ListPreference) preference).getEntry());
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final RegistryKeys registryKey = RegistryKeys.fromName(context, key);
        // Keys unknown to RegistryKeys give null and match neither branch.
        if (registryKey == RegistryKeys.ROAMING_GPRS_) {
            showRoamingChoice();
        } else if (registryKey == RegistryKeys.ROAMING_PROTECTOR_NOTIFICATION_SWITCH
                && AppConfig.roamingProtectorEnabled && settings.getBoolean(registryKey)) {
            // Only turning the switch on sends this; turning it off sends nothing. The action
            // string starts with the app's package name.
            context.sendBroadcast(new Intent(context.getPackageName() + ".roamingprotector.light.ACTION_START"));
        }
    }
}
