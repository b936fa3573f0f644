/*
 * Positive-button handler for the second prompt dialog. Like the first prompt's accept, it calls
 * checkMigration on the host RegistrationActivity2, leading to the migration dialog or the wait
 * screen.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

import com.welrira.ui.activity.registration.RegistrationActivity2.SecondPromptDialog;

final class SecondPromptAcceptListener implements DialogInterface.OnClickListener {
	private final SecondPromptDialog dialog;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		((RegistrationActivity2)this.dialog.getActivity()).checkMigration();
	}

	SecondPromptAcceptListener(final SecondPromptDialog dialog) {
		this.dialog = dialog;
	}
}
