/*
 * Keeps PersistentRegistryKeys values in their own private preferences file,
 * com.welrira.persistent, so clear() on the default store leaves these entries untouched.
 */
package com.welrira.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public final class PersistentSettingsStore extends SettingsStore<PersistentRegistryKeys> {

    public PersistentSettingsStore(Context context) {
        super(context);
    }

    @Override
    public final SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE restricts the file to the app's own user id.
        return context.getSharedPreferences("com.welrira.persistent", Context.MODE_PRIVATE);
    }

    @Override
    public final PersistentRegistryKeys findKey(Resources resources, String entryName) {
        return PersistentRegistryKeys.findByName(resources, entryName);
    }

}
