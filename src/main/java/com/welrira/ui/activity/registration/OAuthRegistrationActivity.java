/*
 * Wait-screen variant that signs in through an SSO web view before registering. onDismiss opens
 * the web view under request code 776. A result carrying a token is stored in preferences under
 * OAUTH_PLAY_TOKEN and registration is then submitted; otherwise an error dialog shows the
 * returned sso_message or a default text. In that dialog, Continue reopens the web view and Cancel
 * force-closes the activity.
 */
package com.welrira.ui.activity.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.SsoWebViewActivity;
import com.welrira.ui.activity.core.WifiManageableWebViewActivity;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

import org.jetbrains.annotations.NotNull;

@SuppressLint("Registered")
public class OAuthRegistrationActivity extends BrandsWaitActivity {
	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 776:
			if (resultCode == RESULT_OK && data != null && data.getStringExtra("token") != null) {
				getPreferences().putString(RegistryKeys.OAUTH_PLAY_TOKEN, data.getStringExtra("token"));
				// The token is stored before registration is submitted.
				submitRegistration();
			} else {
				// Reached on any non-OK result, missing data or missing token; a message from the
				// web view is preferred over the default text.
				String message = (data != null) && (data.getStringExtra("sso_message") != null) ?
						data.getStringExtra("sso_message") : getString(R.string.authorize_error_msg_1);
				ErrorDialogFragment
						.newInstance(message)
						.show(getSupportFragmentManager(), "oops.dialog.tag");
			}
			break;
		default:
			super.onActivityResultPostService(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected final void onDismiss() {
		// Replaces the MSISDN check and direct submission of BrandsWaitActivity; registration
		// follows only a successful sign-in result.
		SsoWebViewActivity.launch(this, WifiManageableWebViewActivity.WifiState.ASK, 776);
	}

	public static void launchWithServiceId(Activity activity, String serviceId) {
		final Intent intent = new Intent(activity, OAuthRegistrationActivity.class);
		intent.putExtra("service.id", serviceId);
		// Uses the same 6144 request code as BrandsWaitActivity.launch and adds the "service.id"
		// extra.
		activity.startActivityForResult(intent, 6144);
	}

	public static final class ErrorDialogFragment extends BaseDialog {
		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			// Non-cancelable, so the user has to choose Continue or Cancel.
			setCancelable(false);
			return new AlertDialogBuilder(getActivity())
					.setMessage(getArguments().getString("key.message"))
					.setPositiveButton(R.string.do_continue, new ErrorContinueListener(this))
					.setNegativeButton(R.string.cancel, new ErrorCancelListener(this))
					.create();
		}

		final void onContinueClicked() {
			((OAuthRegistrationActivity) getActivity()).onDismiss();
		}

		/**
		 * The message travels in the fragment arguments, which Android restores when the fragment
		 * is recreated.
		 */
		public static ErrorDialogFragment newInstance(@NotNull String message) {
			final ErrorDialogFragment fragment = new ErrorDialogFragment();

			final Bundle arguments = new Bundle();
			arguments.putString("key.message", message);
			fragment.setArguments(arguments);

			return fragment;
		}
	}
}
