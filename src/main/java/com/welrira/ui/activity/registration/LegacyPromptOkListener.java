/*
 * OK handler for the legacy prompt. It starts a view intent for a fixed web address from the
 * dialog fragment, then calls forceClose on the host RegistrationActivity2.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welrira.ui.activity.registration.RegistrationActivity2.LegacyPromptDialog;

final class LegacyPromptOkListener implements DialogInterface.OnClickListener {
	private final LegacyPromptDialog dialog;

	@Override
	public final void onClick(final DialogInterface i, final int which) {
		final LegacyPromptDialog dialog = this.dialog;
		// The intent is started through the dialog fragment, so that fragment must still be
		// attached to its host when the click arrives.
		dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/app")));
		((RegistrationActivity2)dialog.getActivity()).forceClose();
	}

	LegacyPromptOkListener(final LegacyPromptDialog dialog) {
		this.dialog = dialog;
	}
}
