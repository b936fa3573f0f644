/*
 * Two-valued choice of whether to offer alternative routes. An integer code is used when the value
 * is stored in a Parcel, and a lookup reads the value from stored settings.
 */
package com.welrira.ui.workflow.util;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public enum AlternativesSuggestionMode {
    ALWAYS(2, RegistryKeys.SETTINGS_TRIP_SUGGEST_ALTERNATIVES_ALWAYS),
    NEVER(0, RegistryKeys.SETTINGS_TRIP_SUGGEST_ALTERNATIVES_NEVER);
    int code;
    private RegistryKeys registryKey;

    AlternativesSuggestionMode(int code, RegistryKeys registryKey) {
        this.code = code;
        this.registryKey = registryKey;
    }

    /**
     * Only code 0 maps to NEVER; every other value, for example 1 or 2, maps to ALWAYS, so unknown
     * codes fall back to suggesting alternatives.
     */
    public static AlternativesSuggestionMode fromCode(int code) {
        switch (code) {
            case 0:
                return NEVER;
            default:
                return ALWAYS;
        }
    }

    /**
     * Only the NEVER flag is read; when it is false the result is ALWAYS, whatever the ALWAYS key
     * holds.
     */
    public static AlternativesSuggestionMode fromSettings(DefaultSettingsStore settings) {
        return settings.getBoolean(RegistryKeys.SETTINGS_TRIP_SUGGEST_ALTERNATIVES_NEVER) ? NEVER : ALWAYS;
    }
}
