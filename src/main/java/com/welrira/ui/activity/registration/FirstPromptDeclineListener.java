/*
 * Negative-button handler for the first prompt dialog. Declining opens the second prompt through
 * the first dialog's fragment manager, under the tag "second".
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.registration.RegistrationActivity2.FirstPromptDialog;
import com.welrira.ui.activity.registration.RegistrationActivity2.SecondPromptDialog;

final class FirstPromptDeclineListener implements DialogInterface.OnClickListener {
	private final FirstPromptDialog dialog;

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
		final FirstPromptDialog dialog = this.dialog;
		// The second prompt is shown only while the host activity is resumed; otherwise the click
		// has no further effect.
		if (((BaseActivity)dialog.getActivity()).getResumed()) {
			new SecondPromptDialog().show(dialog.getFragmentManager(), "second");
		}
	}

	FirstPromptDeclineListener(final FirstPromptDialog dialog) {
		this.dialog = dialog;
	}
}
