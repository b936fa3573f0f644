/*
 * Forwards a negative button click to onNegativeClicked of the EulaLinkDialog given at
 * construction, passing the clicked DialogInterface through unchanged.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class EulaNegativeClickListener implements DialogInterface.OnClickListener {
    private final EulaLinkDialog eulaDialog;

    EulaNegativeClickListener(EulaLinkDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.eulaDialog.onNegativeClicked(dialogInterface);
    }
}
