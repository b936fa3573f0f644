/*
 * Sets a persistent settings flag asking for GCM registration to be forced; GcmActionReceiver
 * calls it for the package-replaced action.
 */
package com.welrira.gcm;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public final class GcmRegistrationForcer {

    public static void forceRegistration(Context context) {
        new DefaultSettingsStore(context).putBoolean(RegistryKeys.GCM_FORCE_REGISTRATION, true);
    }

}
