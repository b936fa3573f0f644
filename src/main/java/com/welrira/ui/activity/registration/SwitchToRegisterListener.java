/*
 * Dialog button listener that calls switchToCreateNewUser on the wizard data activity; the dialog
 * and the index of the pressed button are both ignored.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

/**
 * Switches the wizard from login to creating a new user.
 */
final class SwitchToRegisterListener implements DialogInterface.OnClickListener {
    private final WizardFillDataActivity activity;

    SwitchToRegisterListener(WizardFillDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.switchToCreateNewUser();
    }
}
