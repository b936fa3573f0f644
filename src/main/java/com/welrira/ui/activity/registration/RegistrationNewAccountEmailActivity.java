/*
 * Shows the ID and password of a newly created account, taken from the params.id and params.pass
 * extras, and asks for an optional email. Next and the back key both run submitEmail. An empty
 * email opens a dialog that repeats the credentials, and its Forward button closes the screen
 * without setting a result. A valid, allowed email is stored with the consent, sent through
 * MarketingConsentJob, and the screen returns RESULT_OK with result.email_entered. Any other input
 * shows the invalid-email message.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.MarketingConsentJob;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public class RegistrationNewAccountEmailActivity extends RegistrationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_new_account_enter_email);
    }

    @Override
    protected void onServiceBound(boolean success, ContextService service) {
        super.onServiceBound(success, service);
        // The credentials are shown only after a successful bind; they stay in the intent so
        // submitEmail can read them again.
        if (success)
        {
	        super.initEmailInput();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        String id  = getIntent().getStringExtra("params.id");
	        String pass = getIntent().getStringExtra("params.pass");
	        ((TextView) findViewById(R.id.accountIdTextView)).setText(id);
	        ((TextView) findViewById(R.id.accountPasswordTextView)).setText(pass);
        }
    }

    public void onEmailsButtonClicked(View view) {
        super.showEmailPicker();
    }

    public void onNextButtonClicked(View view) {
       submitEmail();
    }

    private void submitEmail() {
        final String email = super.getEnteredEmail();
        if (Formatter.isEmpty(email)) {
            
            final String id = getIntent().getStringExtra("params.id");
            final String pass = getIntent().getStringExtra("params.pass");
            
            // The message is the info text, a blank line, then an ID line and a password line,
            // each made of the localized label, a colon and the value.
            final StringBuilder message = new StringBuilder(getString(R.string.email_new_registration_info));
            message.append('\n').append('\n');
            message
                .append(getString(R.string.your_id))
                .append(": ")
                .append(id)
                .append('\n')
                .append(getString(R.string.your_password))
                .append(": ")
                .append(pass);
            
            new AlertDialogBuilder(this)
            .setTitle(R.string.additional_registration_email)
            .setMessage(message)
            .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Forward finishes without setResult, so the caller gets RESULT_CANCELED and
                    // no result.email_entered flag.
                    finish();
                }
            })
            .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            
        } else if (Formatter.isValidEmail(email) && super.isEmailAllowed(email)) {
            final DefaultSettingsStore settings = new DefaultSettingsStore(getContextService());
            settings.putString(RegistryKeys.STORED_EMAIL, email);
            // The layout may have no consent checkbox; then any stored MARKETING_ACK is removed,
            // and the job gets a null consent rather than false.
            final CheckBox ack = (CheckBox) findViewById(R.id.ack_checkbox);
            Boolean marketingAck;
            if (ack != null) {
                marketingAck = ack.isChecked();
                settings.putBoolean(RegistryKeys.MARKETING_ACK, marketingAck);
            } else {
                settings.remove(RegistryKeys.MARKETING_ACK);
                marketingAck = null;
            }

            // Only this result callback sets RESULT_OK and finishes the activity.
            getJobExecutor().executeWithDialog(
                new BaseActivity.JobCallback() {
                    @Override
                    public void onResult(CancelableJob ignored, Object result) {
                        final Intent intent = new Intent();
                        intent.putExtra("result.email_entered", true);
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                },
                new MarketingConsentJob(email, marketingAck),
                this);
        } else {
            super.showInvalidEmail();
        }
    }

    @Override
    public void onBackPressed() {
        submitEmail();
    }
}
