/*
 * Handles the enable choice of a settings dialog: it optionally switches the light manager to
 * manual brightness, sets RESULT_OK with the key's entry name and the value true, then asks the
 * permissions controller for write-settings access.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrira.settings.RegistryKeys;

final class RegistryKeyEnableClickListener implements DialogInterface.OnClickListener {
    private final SettingsDialogLauncherActivity activity;
    private final boolean syncRequired;

    private final RegistryKeys registryKey;

    RegistryKeyEnableClickListener(SettingsDialogLauncherActivity activity, boolean syncRequired, RegistryKeys registryKey) {
        this.activity = activity;
        this.syncRequired = syncRequired;
        this.registryKey = registryKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Runs only when syncRequired is set, before the result is built.
        if (syncRequired)
            activity.getContextService().lightManager.enableManualBrightness();

        Intent intent = new Intent();
        intent.putExtra("registry.key", registryKey.getEntryName(activity));
        intent.putExtra("registry.value", true);

        // The result is set here, but this listener does not call finish; the activity stays open
        // while the permission request below runs.
        activity.setResult(Activity.RESULT_OK, intent);

        this.activity.getPermissionsController().requestWriteSettings(registryKey);
    }
}
