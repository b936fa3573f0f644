/*
 * Handles Cancel in OAuthRegistrationActivity's error dialog by force-closing the fragment's
 * hosting activity, which ends the sign-in attempt.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class ErrorCancelListener implements DialogInterface.OnClickListener {
	private final OAuthRegistrationActivity.ErrorDialogFragment dialog;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		OAuthRegistrationActivity activity = (OAuthRegistrationActivity) dialog.getActivity();
		activity.forceClose();
	}

	ErrorCancelListener(OAuthRegistrationActivity.ErrorDialogFragment typeSelectionDialog) {
		this.dialog = typeSelectionDialog;
	}
}
