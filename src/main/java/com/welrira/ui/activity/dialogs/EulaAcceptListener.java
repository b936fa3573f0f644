/*
 * Button click listener that forwards any click to its EulaDialog as a positive action, ignoring
 * which dialog and button fired it.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private final EulaDialog eulaDialog;

    EulaAcceptListener(EulaDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        eulaDialog.notifyPositiveClicked();
    }
}
