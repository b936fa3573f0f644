/*
 * Lets a user add an email address and a marketing consent choice, submits both through
 * MarketingConsentJob, and closes once the job reports a result. After the context service binds,
 * the field and checkbox are filled from stored preferences. While the activity is resumed, a
 * DefaultSettingsStore listener keeps them in step with later STORED_EMAIL and MARKETING_ACK
 * changes, and onPause removes it. The ackChanged flag survives in the instance state so a restore
 * keeps the user's unsaved checkbox choice.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.MarketingConsentJob;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public class AccountEnterEmailActivity extends RegistrationBaseActivity implements SettingsStore.SettingsListener {

    private DefaultSettingsStore settings;

    /**
     * True when the checkbox was saved in a state that differs from the stored MARKETING_ACK.
     * onServiceBound then keeps the restored checkbox instead of reloading the preference, and a
     * valid submit clears the flag.
     */
    private boolean ackChanged;

    @Override
    public final void onChanged(SettingsStore settings, RegistryKey key) {
        RegistryKeys k = (RegistryKeys) key;
        if (RegistryKeys.STORED_EMAIL.equals(k)) {
            String email = ((DefaultSettingsStore) settings).getString(RegistryKeys.STORED_EMAIL);
            // A stored email fills the field only while it is empty, so this listener never
            // replaces text the user has typed.
            if (super.getEmailEditText().getText().length() == 0) {
                super.getEmailEditText().setText(email);
            }
        } else if (RegistryKeys.MARKETING_ACK.equals(k)){
            getAckCheckbox().setChecked(((DefaultSettingsStore) settings).getBoolean(k));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_enter_email);

        if (savedInstanceState != null) {
            // Restores the checkbox before binding; onServiceBound keeps this value when
            // ackChanged is set.
            getAckCheckbox().setChecked(savedInstanceState.getBoolean("marketing.ack", false));
            ackChanged = savedInstanceState.getBoolean("ack.changed", false);
        }
    }
    
    @Override
    protected void onServiceBound(boolean success, ContextService service) {
        super.onServiceBound(success, service);
        if (success) {
            super.initEmailInput();
    	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	    this.settings = new DefaultSettingsStore(service);
        }
	    // This runs after failed binds too, and fills the field only when nothing was entered and
	    // a stored email exists.
	    final String storedEmail = getPreferences().getString(RegistryKeys.STORED_EMAIL);
	    if (Formatter.isBlank(super.getEnteredEmail()) && Formatter.isNotBlank(storedEmail)) {
	    	super.getEmailEditText().setText(storedEmail);
	    }
        // For example, saving the checkbox unchecked while the stored consent is true gives
        // ackChanged true, so the restored unchecked state stays; otherwise the stored consent
        // wins.
        getAckCheckbox().setChecked(ackChanged ? getAckCheckbox().isChecked() : getPreferences().getBoolean(RegistryKeys.MARKETING_ACK));
	    // settings is set only on successful binding, so it stays null after a failed bind while
	    // resumed.
	    if (getResumed() && settings != null) {
            settings.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (this.settings != null) {
            this.settings.removeListener(this);
        }
        super.onPause();
    }

    /**
     * Toggles the consent checkbox from a view click.
     */
    public void onAckClicked(View view) {
        final CheckBox ack = getAckCheckbox();
        ack.setChecked(!ack.isChecked());
    }

    final CheckBox getAckCheckbox() {
        return (CheckBox) findViewById(R.id.ack_checkbox);
    }

    /**
     * Runs MarketingConsentJob through executeWithDialog and finishes the activity when it reports
     * a result. The email is null when the user skips entry.
     */
    private void submitEmail(final String email, final Boolean marketingAck) {
        this.getJobExecutor().executeWithDialog(
                new BaseActivity.JobCallback() {
                    @Override
                    public void onResult(CancelableJob job, Object result) {
                        finish();
                    }
                },
                new MarketingConsentJob(email, marketingAck),
                this);
    }

    public void onEmailsButtonClicked(View view) {
        super.showEmailPicker();
    }

    public void onNextButtonClicked(View view) {
        final String email = super.getEnteredEmail();
        
        // An empty field offers a skip: confirming submits a null email with the current consent,
        // while Back only closes the dialog.
        if (Formatter.isEmpty(email)) {
        	new AlertDialogBuilder(this)
    		.setTitle(R.string.additional_registration_email)
    		.setMessage(R.string.email_registration_info)
    		.setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	                submitEmail(null, getAckCheckbox().isChecked());
	            }
	        })
	        .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        	    dialog.dismiss();
	            }
	        }).show();
        } else {
            // Stores the email and consent before submitting and clears ackChanged, since the
            // checkbox now matches the stored consent.
            if (Formatter.isValidEmail(email) && super.isEmailAllowed(email))
            {
                final boolean ack = getAckCheckbox().isChecked();
                final DefaultSettingsStore settings = new DefaultSettingsStore(getContextService());
                settings.putString(RegistryKeys.STORED_EMAIL, email);
                settings.putBoolean(RegistryKeys.MARKETING_ACK, ack);
                ackChanged = false;
                submitEmail(email, ack);
            }
	        else {
	        	super.showInvalidEmail();
	        }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("marketing.ack", getAckCheckbox().isChecked());
        // Recomputed at save time from the live checkbox; for example, checked against a stored
        // false gives true.
        ackChanged = getPreferences().getBoolean(RegistryKeys.MARKETING_ACK) != getAckCheckbox().isChecked();
        outState.putBoolean("ack.changed", ackChanged);
    }
}
