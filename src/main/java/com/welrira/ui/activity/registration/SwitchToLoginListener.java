/*
 * Dialog button listener that calls switchToLogin on the wizard data activity whichever button was
 * pressed; the dialog and the button index are ignored.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

/**
 * Switches the wizard from registration to login and retries the submit.
 */
final class SwitchToLoginListener implements DialogInterface.OnClickListener {
    private final WizardFillDataActivity activity;

    SwitchToLoginListener(WizardFillDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.switchToLogin();
    }
}
