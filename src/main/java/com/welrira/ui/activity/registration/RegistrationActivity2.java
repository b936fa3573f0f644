/*
 * Drives the end of registration through a chain of non-cancelable prompts. A GO_AHEAD result for
 * request code 0x1700, or accepting either regulatory prompt, leads to checkMigration. Declining
 * the first prompt opens the second, and declining the second opens the legacy prompt.
 * checkMigration reads a boolean from the "mig" preferences, which markMigrated sets, to choose
 * between MigrationDialog and the OAuth wait screen. Confirming the migration dialog clears that
 * flag before the wait screen is launched.
 */
package com.welrira.ui.activity.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.MigrationDialog;
import com.welrira.view.AlertDialogBuilder;

public class RegistrationActivity2 extends GhostRegistrationActivity implements MigrationDialog.Listener {
	public static final class LegacyPromptDialog extends BaseDialog {
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Not cancelable, so back presses and outside touches cannot dismiss it; the only way
			// out is OK.
			this.setCancelable(false);

			final Context context = this.getActivity();
			return new AlertDialogBuilder(context)
			.setMessage(R.string.oi_legacy)
			.setPositiveButton(R.string.ok, new LegacyPromptOkListener(this))
			.create();
		}
	}

	public static final class SecondPromptDialog extends BaseDialog {
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			this.setCancelable(false);

			final Context context = this.getActivity();
			return new AlertDialogBuilder(context)
			.setMessage(R.string.oi_second_regulatory_prompt)
			.setPositiveButton(R.string.ack, new SecondPromptAcceptListener(this))
			.setNegativeButton(R.string.nak, new SecondPromptDeclineListener(this))
			.create();
		}
	}

	public static final class FirstPromptDialog extends BaseDialog {
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			this.setCancelable(false);

			final Context context = this.getActivity();
			return new AlertDialogBuilder(context)
			.setMessage(R.string.oi_first_regulatory_prompt)
			.setPositiveButton(R.string.ack, new FirstPromptAcceptListener(this))
			.setNegativeButton(R.string.nak, new FirstPromptDeclineListener(this))
			.create();
		}
	}

	/**
	 * Only this request code is handled here; every other code goes to the superclass.
	 */
	private static final int REQUEST_CODE_FIRST_PROMPT = 0x1700;

	@Override
	final protected void launchWaitScreen() {
		// Forwards the "service.id" extra this activity was started with, which is null if the
		// extra is absent.
		OAuthRegistrationActivity.launchWithServiceId(this, this.getIntent().getStringExtra("service.id"));
	}

	@Override
	protected void onActivityResultPostService(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FIRST_PROMPT:
			// With OK and data, only a GO_AHEAD action continues, and any other action is ignored.
			// A cancel shows the first prompt instead. OK without data does nothing.
			if (resultCode == RESULT_OK && data != null) {
				final RegistrationAction result = RegistrationAction.fromName(data.getStringExtra("extra.result_action"));
				if (result == RegistrationAction.GO_AHEAD) {
					this.checkMigration();
				}
				break;
			} else if (resultCode == RESULT_CANCELED)
				new FirstPromptDialog().show(getSupportFragmentManager(), "first");
			break;
		default:
			super.onActivityResultPostService(requestCode, resultCode, data);
		}
	}

	// Shows the migration dialog if a migration is pending and the activity is resumed, otherwise continues registration.
	final void checkMigration() {
		// The flag defaults to false. A pending migration while the activity is not resumed also
		// falls through to the wait screen without the dialog.
		if (this.getSharedPreferences("mig", MODE_PRIVATE).getBoolean("mig", false) && this.getResumed()) {
			new MigrationDialog().show(getSupportFragmentManager(), "migration");
		} else {
			this.launchWaitScreen();
		}
	}

	public static void markMigrated(final Context c) {
		c.getSharedPreferences("mig", MODE_PRIVATE).edit().putBoolean("mig", true).apply();
	}

	@Override
	public final void onOkClicked() {
		// clear() removes every key in the "mig" file, so later checkMigration calls go straight
		// to the wait screen.
		this.getSharedPreferences("mig", MODE_PRIVATE).edit().clear().apply();
		this.launchWaitScreen();
	}
}
