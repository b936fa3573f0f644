/*
 * Handles the disable choice of a settings dialog: it optionally switches the light manager to
 * automatic brightness, returns RESULT_OK with the key's entry name and the value false, then
 * finishes.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrira.settings.RegistryKeys;

final class RegistryKeyDisableClickListener implements DialogInterface.OnClickListener {
    private final SettingsDialogLauncherActivity activity;
    private final boolean syncRequired;

    private final RegistryKeys registryKey;

    RegistryKeyDisableClickListener(SettingsDialogLauncherActivity activity, boolean syncRequired, RegistryKeys registryKey) {
        this.activity = activity;
        this.syncRequired = syncRequired;
        this.registryKey = registryKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Runs only when syncRequired is set, and before the result is reported.
        if (syncRequired)
            activity.getContextService().lightManager.enableAutoBrightness();

        Intent intent = new Intent();
        intent.putExtra("registry.key", registryKey.getEntryName(activity));
        // The value false marks this result as a disable, in contrast to the true values sent by
        // the confirm and enable listeners.
        intent.putExtra("registry.value", false);

        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
