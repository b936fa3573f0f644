/*
 * Dialog button listener that, on any button, opens the roaming settings from the held Activity
 * and then dismisses the dialog.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.welrira.services.core.RoamingListener;

public final class SettingsDialogListener implements DialogInterface.OnClickListener{
    final Activity activity;

    public SettingsDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RoamingListener.openRoamingSettings(activity);
        dialog.dismiss();

    }
}
