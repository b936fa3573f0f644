/*
 * Positive-button handler for the first prompt dialog. It casts the dialog's host activity to
 * RegistrationActivity2 and calls checkMigration, which either shows the migration dialog or
 * continues registration.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

import com.welrira.ui.activity.registration.RegistrationActivity2.FirstPromptDialog;

final class FirstPromptAcceptListener implements DialogInterface.OnClickListener {
	private final FirstPromptDialog dialog;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		((RegistrationActivity2)this.dialog.getActivity()).checkMigration();
	}

	FirstPromptAcceptListener(final FirstPromptDialog dialog) {
		this.dialog = dialog;
	}
}
