/*
 * Forwards a positive button click to onPositiveClicked of the EulaLinkDialog given at
 * construction, passing the clicked DialogInterface through unchanged.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class EulaPositiveClickListener implements DialogInterface.OnClickListener {
    private final EulaLinkDialog eulaDialog;

    EulaPositiveClickListener(EulaLinkDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.eulaDialog.onPositiveClicked(dialogInterface);
    }
}
