/*
 * Sends a password reminder for an email that the user types or picks in an editable spinner,
 * using a PasswordRecoveryJob. onServiceBound stores the client config, and until then
 * onNextClicked does nothing. On success a toast is shown and the activity finishes. A remote
 * error with errno 10 puts the server's localized message under the spinner, while any other
 * failure goes to the default handling. createIntent can prefill the spinner with a valid email
 * through the "extra.email" extra.
 */
package com.welrira.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.PasswordRecoveryJob;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.utils.Formatter;
import com.welrira.view.EditableSpinner;
import com.welrira.view.RegistrationLayout;

public class RemindCredentialsActivity extends RegistrationBaseActivity {
	/**
	 * Refreshed on every binding, not only the first, and null before any binding.
	 */
	private ClientConfig accountInfo;
	/**
	 * Boxed so that null can mean "no saved selection", which is distinct from position 0.
	 */
	Integer selectedEmailIndex;

	SoftKeyboardHelper inputHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.remind_credentials);
		this.inputHelper = new SoftKeyboardHelper(this);

		// Without a saved key, null is passed to the spinner helper rather than a default
		// position.
		this.selectedEmailIndex = (savedInstanceState != null) && (savedInstanceState.containsKey("emailIndex")) ?
				savedInstanceState.getInt("emailIndex", 0) : null;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.isAccountReady();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A Bundle int cannot hold null, so Integer.MAX_VALUE is written for "no selection".
		// Because the key then exists, a restore yields MAX_VALUE rather than null.
		outState.putInt("emailIndex", this.selectedEmailIndex != null ? this.selectedEmailIndex : Integer.MAX_VALUE);
	}

	@Override
	protected void onServiceBound(boolean firstBinding, ContextService service) {
		super.onServiceBound(firstBinding, service);

		this.accountInfo = service.getClientConfig();
		final EditableSpinner spinner = (EditableSpinner)this.findViewById(R.id.accountEmailSpinner);
		spinner.setUnderlineView(this.findViewById(R.id.emailLine));
		spinner.setErrorView((TextView)this.findViewById(R.id.emailError));
		// The Done key hides the keyboard and acts like Next. Other actions return false so
		// default handling still applies.
		spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					inputHelper.hideKeyboard((EditText)v);
					onNextClicked(v);
					handled = true;
				}
				return handled;
			}
		});

		// The prefilled text comes from the intent extra, or is empty when createIntent did not
		// add one.
		SpinnerUtils.populateSpinnerFromActivity(this, this.selectedEmailIndex, new SpinnerUtils.SpinnerListenerAdapter() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View targetView, int position, long id) {
				selectedEmailIndex = position;
				spinner.setErrorMessage(null);
			}
			@Override
			public final void onFocusChanged(boolean hasFocus) {
		        final EditableSpinner spinner = (EditableSpinner)findViewById(R.id.accountEmailSpinner);

		        // Clears the error whenever the spinner gains focus, and also on losing focus
		        // while no valid item is selected.
		        if (hasFocus || !spinner.hasValidSelection()) {
		            spinner.setErrorMessage(null);
		        }
			}
		}, true, spinner, this.getIntent().hasExtra("extra.email") ? this.getIntent().getStringExtra("extra.email") : "");
	}

	public void onEmailsButtonClicked(View view) {
		super.showEmailChooser();
	}

	public void onNextClicked(View view) {
		// Without the client config the job cannot be built, so the click is ignored.
		if (this.accountInfo != null) {
			((RegistrationLayout)findViewById(R.id.registration_root_layout)).updateFocusView();

			// move focus away and hide soft keyboard
			View focusThief = findViewById(R.id.focus_thief);
			// The view must be focusable in touch mode, or requestFocusFromTouch cannot pull focus
			// off the spinner.
			focusThief.setFocusableInTouchMode(true);
			focusThief.requestFocusFromTouch();
			this.inputHelper.hideKeyboardFromWindow();

			final EditableSpinner spinner = (EditableSpinner)this.findViewById(R.id.accountEmailSpinner);
			// The spinner's text is used, not selectedEmailIndex, so a typed email is submitted
			// even if nothing was picked.
			final String email = spinner.getText();

			if (Formatter.isValidEmail(email)) {
				this.getJobExecutor().executeWithMessage(new BaseActivity.JobCallback() {
					@Override
					public final void onResult(CancelableJob source, Object result) {
						Toast.makeText(RemindCredentialsActivity.this, R.string.remind_password_sent, Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public final void onFailure(CancelableJob source, JobException exception) {
						PasswordRecoveryJob job = (PasswordRecoveryJob)source;
						boolean emailIncorrect = false;

						if ((exception != null) && (exception instanceof RemoteServiceException)) {
							ErrorResponse error = ((RemoteServiceException)exception).detail;

							// Only errno 10 is treated as a problem with the email itself and
							// shown inline.
							switch (error.getErrno()) {
							case 10:
								String errorMessage = error.getLocMsg();
								EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
								spinner.setErrorMessage(errorMessage);

								emailIncorrect = true;
								break;
							}
						}
						
						// All other errors, including non-remote ones, fall back to the base
						// callback's handling.
						if (! emailIncorrect) {
							super.onFailure(job, exception);
						}
					}
				}, new PasswordRecoveryJob(email, this.accountInfo), R.string.remind_password_sending, this);
			} else {
				// An invalid email shows an inline error and starts no job.
				spinner.setErrorMessage(getString(R.string.email_registration_error));
			}
		}
	}
	
	public static Intent createIntent(Context context, String emailToFill) {
		Intent intent = new Intent(context, RemindCredentialsActivity.class);

		// Blank or invalid emails add no extra, so the spinner then starts with an empty string.
		if (Formatter.isNotBlank(emailToFill) && Formatter.isValidEmail(emailToFill)) {
			intent.putExtra("extra.email", emailToFill);
		}

		return intent;
	}
}
