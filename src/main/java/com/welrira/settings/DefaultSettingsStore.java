/*
 * Uses the application's default SharedPreferences file as the generic settings store and maps
 * changed preference keys back to RegistryKeys constants by their resource entry names.
 */
package com.welrira.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class DefaultSettingsStore extends SettingsStore<RegistryKeys> {

    public DefaultSettingsStore(Context context) {
        super(context);
    }

    @Override
    public final SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final RegistryKeys findKey(Resources resources, String entryName) {
        // fromName returns null for a key that no constant matches, and the base change handler
        // then skips that change.
        return RegistryKeys.fromName(resources, entryName);
    }

}
