/*
 * Lets the dialog's button call back into the wizard activity; the button index and the dialog it
 * receives are not looked at.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

/**
 * Clears the e-mail choice after the user declines to switch to registration.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    private final WizardFillDataActivity activity;

    CancelDialogListener(WizardFillDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.clearEmailSelection();
    }
}
