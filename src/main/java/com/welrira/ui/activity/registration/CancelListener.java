/*
 * When a dialog is cancelled, such as by the back key, the presenter's addAccountPending flag is
 * cleared and its activity is finished, ending the screen.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    private final RegistrationBaseActivity.RegistrationPresenter owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        RegistrationBaseActivity.RegistrationPresenter currentOwner = this.owner;
        currentOwner.addAccountPending = false;
        currentOwner.activity.finish();
    }

    CancelListener(RegistrationBaseActivity.RegistrationPresenter owner) {
        this.owner = owner;
    }
}
