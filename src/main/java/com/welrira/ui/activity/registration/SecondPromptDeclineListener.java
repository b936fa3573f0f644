/*
 * Negative-button handler for the second prompt dialog. Declining opens the legacy prompt under
 * the tag "legacy", which the user can only leave through its OK button.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.registration.RegistrationActivity2.LegacyPromptDialog;
import com.welrira.ui.activity.registration.RegistrationActivity2.SecondPromptDialog;

final class SecondPromptDeclineListener implements DialogInterface.OnClickListener {
	private final SecondPromptDialog dialog;

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
		final SecondPromptDialog dialog = this.dialog;
		// The legacy prompt is shown only while the host activity is resumed; otherwise the click
		// has no further effect.
		if (((BaseActivity)dialog.getActivity()).getResumed()) {
			new LegacyPromptDialog().show(dialog.getFragmentManager(), "legacy");
		}
	}

	SecondPromptDeclineListener(final SecondPromptDialog dialog) {
		this.dialog = dialog;
	}
}
