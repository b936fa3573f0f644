/*
 * Button click listener that forwards any click to its EulaDialog as a negative action, ignoring
 * which dialog and button fired it.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class EulaDeclineListener implements DialogInterface.OnClickListener {
    private final EulaDialog eulaDialog;

    EulaDeclineListener(EulaDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        eulaDialog.notifyNegativeClicked();
    }
}
