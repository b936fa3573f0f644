/*
 * Forwards a click on the view it is attached to onLinkClicked of the EulaLinkDialog given at
 * construction.
 */
package com.welrira.ui.activity.dialogs;

import android.view.View;

final class EulaLinkClickListener implements View.OnClickListener {
    private final EulaLinkDialog eulaDialog;

    EulaLinkClickListener(EulaLinkDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    @Override
    public final void onClick(View view) {
        this.eulaDialog.onLinkClicked();
    }
}
