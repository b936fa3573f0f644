/*
 * Chooses what a notification tap opens: the activity intent carried inside the service intent
 * when there is one, otherwise a launcher intent for the service's package.
 */
package com.welrira.services.core;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Builds the activity intent that the service's foreground notification opens.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /**
     * The activity intent the service was started with (see ServiceBindingReceiver), or else the
     * launcher activity of the service's package. Never null.
     */
    public static Intent prepare(Intent serviceIntent) {
        Intent activityIntent = ServiceBindingReceiver.extractActivityIntent(serviceIntent);
        if (activityIntent != null) {
            return activityIntent;
        }
        ComponentName component = serviceIntent.getComponent();
        // An explicit component's package wins over the intent's own package; with neither set,
        // packageName is null and the launcher intent is not tied to any package.
        String packageName = component != null ? component.getPackageName() : serviceIntent.getPackage();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
    }
}
