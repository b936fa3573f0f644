/*
 * Logs an existing user in with an ID and a password, checked with Formatter.hasDigitsOfLength
 * against 10 and 8. onNextClicked runs a LoginJob through the job executor with this activity as
 * JobClient, and getListener supplies the handler for that job. On success the returned
 * certificate goes to registrationStore.login, any XCG URL is invoked, and the location source is
 * refreshed; the activity then returns RESULT_OK with result.user_registered. Failures appear in
 * the error text view or as a toast. The forgot-password link checks connectivity and roaming
 * before opening RemindCredentialsActivity.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.LoginJob;
import com.welrira.net.xcg.XcgInvoker;
import com.welrira.net.protocol.errors.LoginCertResponse;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RoamingListener;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.CancelDialogListener;
import com.welrira.ui.activity.core.HelpDialogListener;
import com.welrira.ui.activity.core.SettingsDialogListener;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public class RegistrationLoginAccountActivity extends BaseActivity implements JobClient {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_login_account);
    }

    @Override
    protected void onServiceBound(boolean success, ContextService service) {
        
        super.onServiceBound(success, service);
        // This call comes before the success check, so it also runs on failed binds; it pairs with
        // the unregister call in onPause.
        service.jobExecutor.resumeFor(this, false);        
        if (success) {
	        final EditText idField = (EditText) findViewById(R.id.idEditText);
	        final EditText passwordField = (EditText) findViewById(R.id.passwordEditText);
	
	        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            	// Done on the password keyboard acts like Next only when both fields hold
	            	// text; returning false otherwise leaves the default editor action.
	            	if (idField.getText().length() > 0 && passwordField.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {  
	            		onNextClicked(passwordField);
	            		return true;
	            	}
	            	return false;
	            }
	        });
	        
	        final TextView remindPasswordButton = (TextView) findViewById(R.id.remind_password);
	        // ORs in the underline flag so the link keeps its other paint flags.
	        remindPasswordButton.setPaintFlags(remindPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public void onNextClicked(View view) {
        final EditText idText = (EditText) findViewById(R.id.idEditText);
        final EditText passwordText = (EditText) findViewById(R.id.passwordEditText);

        final String id = idText.getText().toString();
        final String password = passwordText.getText().toString();
        
        final Credentials credentials = new Credentials(id, password);
        
        // For example, an ID and a password that pass hasDigitsOfLength with 10 and 8 hide any old
        // error and start the login; anything else only shows a short toast.
        if (Formatter.hasDigitsOfLength(id, 10) && Formatter.hasDigitsOfLength(password, 8)) {
            final TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
            if (errorTextView != null) {
            	errorTextView.setVisibility(View.GONE);
            }          

            // This activity fills both of the next two arguments; the last is display text from
            // R.string.test_prepare.
            getJobExecutor().executeForDialog(
    				new LoginJob(new LoginRequest(credentials.username, credentials.password, getContextService().getClientConfig())),
    				this,
    				this,
    				getString(R.string.test_prepare));
        } else {
            Toast.makeText(this, R.string.incorrect_credentials, Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public <V, T extends CancelableJob<V>> void showProgress(String s, boolean b, T job) {
        // this is a stub
	}

	@Override
	public <V, T extends CancelableJob<V>> JobListener getListener(T job) {
        // Only LoginJob gets a listener; any other job gets null.
        if (job instanceof LoginJob) {
            return new JobCallbackAdapter() {
                @Override
                public void onResult(CancelableJob job, Object result) {
                    // The ID comes from the job that was run; the certificate comes from the
                    // response and is passed to registrationStore.login.
                    final LoginJob tokenJob = (LoginJob) job;
                    final LoginCertResponse certRequest = (LoginCertResponse) result;

                    final String id = tokenJob.id;
                    final String passwordOrReferenceId = certRequest.getCert();

                    // A false return is reported with the error_saving_registration_data message
                    // instead of finishing.
                    if (getContextService().registrationStore.login(passwordOrReferenceId, id, true)) {
                        String xcgUrl = certRequest.getXcgUrl();
                        // The XCG URL is optional in the response and is invoked only when
                        // present.
                        if (xcgUrl != null) {
                            XcgInvoker.invoke(xcgUrl);
                        }
                        getContextService().locationSource.refresh();
                        final Intent intent = new Intent();
                        intent.putExtra("result.user_registered", true);
                        // The result is set before finish, so the caller's onActivityResult
                        // receives RESULT_OK with the flag.
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    } else {
                        final String errorMessage = getString(R.string.error_saving_registration_data);
                        final TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
                        // The layout may lack errorTextView, in which case the message falls back
                        // to a long toast.
                        if (errorTextView != null) {
                            // toggle the soft keyboard before showing the error
                            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                            errorTextView.setText(errorMessage);
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.requestFocus();
                        } else {
                            Toast.makeText(RegistrationLoginAccountActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(CancelableJob job, JobException exception) {
                    // exception.describe turns the failure into text for this activity; it is then
                    // shown in the error view or as a toast, like the save error.
                    final String text = exception.describe(RegistrationLoginAccountActivity.this);
                    final TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
                    if (errorTextView != null) {
                        // toggle the soft keyboard before showing the error
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        errorTextView.setText(text);
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.requestFocus();
                    } else {
                        Toast.makeText(RegistrationLoginAccountActivity.this, text, Toast.LENGTH_LONG).show();
                    }
                }
            };
        }
        return null;
	}

	@Override
	protected void onPause() {
	    // Undoes the resumeFor call from onServiceBound; the null check skips this when there is
	    // no executor.
	    JobExecutor jobExecutor = getJobExecutor();
        if(jobExecutor != null) {
	        jobExecutor.unregister(this);
	    }
		super.onPause();
	}

	public void onForgotPasswordClicked(View v) {
		Runnable onRemindPasswordAction = new Runnable(){
			@Override
			public void run() {
				onRemindPassword();
			}
		};
		
		CoreService coreService = getContextService();
		// This is a boxed Boolean, and a null result is treated below the same as roaming enabled.
		Boolean wasDataRoaming = RoamingListener.isDataRoamingEnabled(this);
		
		final boolean mobileIsOnlyConnection = coreService.wifiStatus.isMobileConnected() && !coreService.wifiStatus.isWifiConnected();
		// The reminder proceeds when mobile data is the only connection or when roaming is on or
		// unknown. For example, Wi-Fi connected with roaming off gives false, so the roaming
		// dialog with Settings, Help and Cancel appears instead.
		final boolean isDcmServiceActive = mobileIsOnlyConnection || wasDataRoaming == null || wasDataRoaming;
		if(!isDcmServiceActive) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);    		
    		builder.setTitle(R.string.settings_menu_s_roaming_gprs);
    		builder.setView(DialogViews.createLinkifiedView(this, getString(R.string.settings_menu_s_roaming_gprs_hint), null));
    		builder.setPositiveButton(R.string.settings, new SettingsDialogListener(this));
    		builder.setNeutralButton(R.string.help, new HelpDialogListener(this));
    		builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
    		builder.show();
		} else {
			onRemindPasswordAction.run();
		}
	}
	
	private void onRemindPassword() {
		startActivity(RemindCredentialsActivity.class);
	}
}
