/*
 * Keeps the display settings checkboxes in step with the stored settings from two directions. When
 * the user changes a preference, onSharedPreferenceChanged compares the new boolean with the last
 * value seen. Only a switch from off to on of the brightness type or smart brightness key sends a
 * local broadcast to the light manager; the checkbox is redrawn afterwards either way. When the
 * store itself reports a change, onChanged redraws the checkbox through the same
 * refreshPreference.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.welrira.light.BaseLightManager;
import com.welrira.light.LightIntentAction;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.activity.menus.PreferenceListManager;

/**
 * Display settings. Switching on the app's own brightness or the dimming between manoeuvres is
 * handed to the light manager, which may first ask to leave the system's automatic brightness; when
 * it stores the outcome, the checkbox on screen follows.
 */
public final class DisplaySettingsController implements SettingsStore.SettingsListener<DefaultSettingsStore, RegistryKeys>, SharedPreferences.OnSharedPreferenceChangeListener {

    private final Context context;
    private final PreferenceFinder finder;
    private final DefaultSettingsStore settings;

    /**
     * The values last seen, so that only a switch from off to on goes to the light manager, and
     * its own stored answer does not ask again.
     */
    private boolean brightnessType;
    private boolean brightnessSmart;

    public DisplaySettingsController(Context context, PreferenceFinder finder, DefaultSettingsStore settings) {
        this.context = context;
        this.finder = finder;
        this.settings = settings;
        // Both cached values are seeded from the store, so opening the screen with an option
        // already on is not taken as a switch from off to on.
        this.brightnessType = settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_TYPE);
        this.brightnessSmart = settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART);
    }

    /**
     * Shows the stored value of the key in its checkbox.
     */
    public final void refreshPreference(RegistryKeys key) {
        // The key's entry name is the string key the screen uses. If no preference has it, or it
        // is not a checkbox, nothing happens.
        final Preference preference = finder.findPreferenceByKey(key.getEntryName(context));
        if (preference instanceof CheckBoxPreference) {
            final CheckBoxPreference checkbox = (CheckBoxPreference) preference;
            final boolean value = settings.getBoolean(key);
            if (checkbox.isChecked() != value) {
                checkbox.setChecked(value);
            }
            // The layout update runs for every checkbox key, whether or not the value changed.
            PreferenceListManager.updateLayout(checkbox, false);
        }
    }

    /**
     * A change made outside the screen, such as the light manager's answer, is shown on it.
     */
    @Override
    public final void onChanged(DefaultSettingsStore store, RegistryKeys key) {
        refreshPreference(key);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys the store does not know map to null and are ignored, so other preferences on the
        // screen cause no work here.
        final RegistryKeys registryKey = RegistryKeys.fromName(context, key);
        if (registryKey == null) {
            return;
        }
        switch (registryKey) {
            case BACKLIGHT_BRIGHTNESS_TYPE: {
                final boolean value = settings.getBoolean(registryKey);
                // Only false to true sends the request. Turning the option off sends nothing, and
                // neither does seeing true again. For example, last seen false and now true
                // broadcasts once; a second true event then finds brightnessType already true.
                if (value && !brightnessType) {
                    BaseLightManager.sendLocalBroadcast(context, LightIntentAction.MANUAL_BRIGHTNESS.createIntent());
                }
                // Recorded for every change, including a switch to off, so a later switch back on
                // counts as off to on again.
                brightnessType = value;
                break;
            }
            case BACKLIGHT_BRIGHTNESS_SMART: {
                final boolean value = settings.getBoolean(registryKey);
                if (value && !brightnessSmart) {
                    BaseLightManager.sendLocalBroadcast(context, LightIntentAction.SMART_BRIGHTNESS.createIntent());
                }
                brightnessSmart = value;
                break;
            }
            // Any other known key is only redrawn below.
            default:
                break;
        }
        // The redraw comes after the broadcast, so the checkbox shows whatever the store holds at
        // this moment.
        refreshPreference(registryKey);
    }
}
