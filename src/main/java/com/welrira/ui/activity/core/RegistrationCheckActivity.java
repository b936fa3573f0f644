/*
 * Checks registration after a purchase or on demand. A bound service with a registration that is
 * not online runs the inherited launch flow, after first showing any message passed in the intent.
 * Proceeding marks the wizard done and returns RESULT_OK to the caller.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class RegistrationCheckActivity extends LaunchFlowActivity {

	@Override
	protected final void onServiceBound(final boolean bound, final ContextService service) {
		boolean registered = service.registrationStore.isOnline();
		if (!bound || registered) {
			super.onServiceBound(bound, service);
			return;
		}
		
		String message = this.getIntent().getStringExtra("message");
		// The flow waits for the dialog's OK, so the message is read before any registration
		// screen appears.
		if (Formatter.isNotEmpty(message)) {
			new AlertDialogBuilder(this)
					.setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							RegistrationCheckActivity.super.onServiceBound(bound, service);
						}
					})
					.show();	
		} else {
			super.onServiceBound(bound, service);
		}
	}

	@Override
	protected final void onProceed() {
		// Set before finishing so the context service knows the wizard ran.
		this.getContextService().wizardCompleted = true;
		this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected final void onMarketingStarted() {
		super.onMarketingStarted();
		this.setContentView(R.layout.ghost_registration_layout);
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, RegistrationCheckActivity.class), requestCode);
	}
	
	public static void startWithMessageForResult(Activity activity, String message) {
		// Uses a fixed request code rather than one chosen by the caller.
		activity.startActivityForResult(
				new Intent(activity, RegistrationCheckActivity.class).putExtra("message", message),
				2563
		);
	}
	
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, RegistrationCheckActivity.class));
	}
	
	public static void startWithMessage(Activity activity, String message) {
		activity.startActivity(new Intent(activity, RegistrationCheckActivity.class).putExtra("message", message));
	}
}
