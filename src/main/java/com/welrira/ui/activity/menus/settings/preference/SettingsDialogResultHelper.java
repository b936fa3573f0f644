/*
 * Copies a value chosen in a fuel-consumption settings dialog back onto the matching seek-bar
 * preference. The result intent's action names a SettingsDialogHelper constant and its extras
 * carry the float. Each of the three fuel-consumption constants maps to one preference key, looked
 * up through the given PreferenceFinder. Every other constant is ignored.
 */
package com.welrira.ui.activity.menus.settings.preference;

import android.content.Intent;

import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceFinder;
import com.welrira.ui.components.SeekBarPreference;

public final class SettingsDialogResultHelper {
    public static final void applySeekBarValue(Intent data, PreferenceFinder preferenceFinder) {
        // A missing intent, action or extras means there is no value to apply, so nothing changes.
        if (data == null || data.getAction() == null || data.getExtras() == null) {
            return;
        }
        // valueOf throws IllegalArgumentException if the action is not the exact name of a
        // SettingsDialogHelper constant.
        SettingsDialogHelper settingsDialogHelper = SettingsDialogHelper.valueOf(data.getAction());
        // getFloat gives 0.0 when the key is absent, so the chosen slider would then be set to
        // zero.
        float floatValue = data.getExtras().getFloat("key.extra_data_0");
        SeekBarPreference seekBarPreference;
        switch (settingsDialogHelper) {
            case DIALOG_SETTINGS_FUEL_MIN_CONSUMPTION:
                seekBarPreference = (SeekBarPreference) preferenceFinder.findPreference("pref_fuel_consumption_min");
                seekBarPreference.setValue(floatValue);
                break;
            case DIALOG_SETTINGS_FUEL_MAX_CONSUMPTION:
                seekBarPreference = (SeekBarPreference) preferenceFinder.findPreference("pref_fuel_consumption_max");
                seekBarPreference.setValue(floatValue);
                break;
            case DIALOG_SETTINGS_FUEL_HWS_CONSUMPTION:
                seekBarPreference = (SeekBarPreference) preferenceFinder.findPreference("pref_fuel_consumption_hws");
                seekBarPreference.setValue(floatValue);
                break;
            default:
                break;
        }

    }
}
