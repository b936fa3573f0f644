/*
 * Links the map screen's show-on-map radio buttons into one group and redraws preferences when
 * their stored value changes. The constructor collects the RadioButtonPreference of each
 * ShowOnMapMode found on the view and gives each radio the others as its group. When a key
 * changes, onSharedPreferenceChanged redraws that preference and, for a radio, every member of its
 * group, so the radio switched off follows the one switched on.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.welrira.ui.activity.menus.PreferenceListManager;
import com.welrira.ui.components.RadioButtonPreference;
import com.welrira.ui.workflow.util.ShowOnMapMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Map appearance settings. The "show on the map" choices (compass or direction of travel) form one
 * radio group, and every checkbox's widget follows its stored state.
 */
public final class MapSettingsController implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final MapSettingsView view;

    public MapSettingsController(Activity activity, MapSettingsView view) {
        this.view = view;

        final List<RadioButtonPreference> radios = new ArrayList<>();
        for (ShowOnMapMode mode : ShowOnMapMode.values()) {
            // A mode whose preference is missing or of another type is left out of the group.
            final Preference preference = view.findPreferenceByKey(mode.registryKey.getEntryName(activity));
            if (preference instanceof RadioButtonPreference) {
                radios.add((RadioButtonPreference) preference);
            }
        }
        for (RadioButtonPreference radio : radios) {
            // Cleared first, so building the controller again does not add the same peers twice.
            // Each radio ends up with exactly the other radios, for example two peers when three
            // modes are found.
            radio.group.clear();
            for (RadioButtonPreference other : radios) {
                if (other != radio) {
                    radio.group.add(other);
                }
            }
            PreferenceListManager.updateLayout(radio, false);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is looked up as it comes, without going through RegistryKeys.
        final Preference preference = view.findPreferenceByKey(key);
        if (preference != null) {
            PreferenceListManager.updateLayout(preference, false);
            if (preference instanceof RadioButtonPreference) {
                for (RadioButtonPreference other : ((RadioButtonPreference) preference).group) {
                    PreferenceListManager.updateLayout(other, false);
                }
            }
        }
    }
}
