/*
 * Handles Continue in OAuthRegistrationActivity's error dialog by calling the fragment's
 * onContinueClicked, which reopens the sign-in web view.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class ErrorContinueListener implements DialogInterface.OnClickListener {

	private final OAuthRegistrationActivity.ErrorDialogFragment dialog;

	ErrorContinueListener(OAuthRegistrationActivity.ErrorDialogFragment typeSelectionDialog) {
        this.dialog = typeSelectionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.onContinueClicked();
    }
}
