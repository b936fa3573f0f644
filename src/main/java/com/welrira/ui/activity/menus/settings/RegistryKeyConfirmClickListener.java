/*
 * Handles a dialog's confirm button: it returns RESULT_OK to the caller with the key's entry name
 * and the value true, then finishes the launcher activity.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrira.settings.RegistryKeys;

final class RegistryKeyConfirmClickListener implements DialogInterface.OnClickListener {
    private final SettingsDialogLauncherActivity activity;

    private final RegistryKeys registryKey;

    RegistryKeyConfirmClickListener(SettingsDialogLauncherActivity activity, RegistryKeys registryKey) {
        this.activity = activity;
        this.registryKey = registryKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // The extra names registry.key and registry.value are the ones the enable and disable
        // listeners also use, so one caller reads all three results the same way.
        intent.putExtra("registry.key", registryKey.getEntryName(this.activity));
        intent.putExtra("registry.value", true);
        // The result is set before finish so that it is delivered with the closing activity.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
