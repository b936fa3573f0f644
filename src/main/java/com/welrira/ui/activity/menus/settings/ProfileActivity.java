/*
 * Edits the user's email and marketing-consent flag, backed by the default settings store.
 * fetchRegistration loads the user id, email, consent and verified flag, and displayProfile fills
 * the form from those fields. Leaving with Back reads the form and runs submitProfile, which saves
 * to the store and either finishes at once or sends a MarketingConsentJob. onChanged keeps the
 * form in step with store changes while resumed. Instance state keeps email and consent across
 * recreation, and the restored flag stops the store from overwriting them. A password-recovery
 * action and an account-email chooser complete the screen.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.MarketingConsentJob;
import com.welrira.jobs.PasswordRecoveryJob;
import com.welrira.net.protocol.errors.PasswordRecoveryResponse;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.errors.MarketingConsentResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.UserProfile;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.utils.AccountHasher;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ProgressButton;

public class ProfileActivity extends ProfileBaseActivity implements SettingsStore.SettingsListener {
    /**
     * Current email value; submitProfile sets it to null when it is not to be saved, so the
     * consent job then carries no email.
     */
    private String email;
    private boolean marketingAck;
    /**
     * Client configuration needed to build a PasswordRecoveryJob. While it is null, a non-blank
     * email in onRemindCredentials does nothing.
     */
    private ClientConfig accountInfo;
    /**
     * The registration store's secret shown in the user_id view, or null when there is no
     * registration store.
     */
    private String userId;
    /**
     * Set once state is restored and never cleared, so later fetchRegistration calls keep the
     * restored email and consent.
     */
    private boolean restored;
    /**
     * Account names from AccountHasher, loaded on the first binding. When the array is null or
     * empty the chooser button is hidden, which keeps onEmailsButtonClicked from reading it.
     */
    private String[] emails;
    /**
     * When true, the email field and chooser are disabled, so a verified address cannot be edited.
     */
    private boolean emailVerified;
    /**
     * When true, readFormIntoProfile ignores the email field and keeps the value already held.
     */
    private boolean emailChanged;

    @Override
    public final void onChanged(SettingsStore settings, RegistryKey key) {
        // The casts assume the store and key are DefaultSettingsStore and RegistryKeys; any other
        // type throws ClassCastException. The three checks below are independent.
        DefaultSettingsStore localSettings = (DefaultSettingsStore) settings;
        RegistryKeys localKey = (RegistryKeys) key;
        if (RegistryKeys.STORED_EMAIL.equals(localKey)) {
            email = localSettings.getString(RegistryKeys.STORED_EMAIL);
            TextView emailView = (TextView) findViewById(R.id.profileEmail);
            // Only an empty field is filled, so text the user has typed is not replaced.
            if (emailView.getText().length() == 0)
                emailView.setText(email);
        }
        if (RegistryKeys.MARKETING_ACK.equals(localKey)) {
            marketingAck = localSettings.getBoolean(localKey);
            ((CheckBox) findViewById(R.id.ack_checkbox)).setChecked(marketingAck);
        }
        if (RegistryKeys.STORED_EMAIL_VERIFIED.equals(localKey)) {
            boolean newState = localSettings.getBoolean(localKey);
            // Only a loss of verification is applied here; a newly verified state leaves
            // emailChanged true, so readFormIntoProfile keeps the email from the store.
            emailChanged = emailVerified != newState;
            // a lost verification unlocks the email fields at once
            if (emailChanged && !newState) {
                setEmailFieldsEnabled(newState);
                emailVerified = newState;
                emailChanged = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_with_id);
        this.profileBody = this.findViewById(R.id.profileBody);
        this.progressButton = (ProgressButton) this.findViewById(R.id.profileProgress);
        // The empty state stays until fetchRegistration has data for displayProfile.
        this.showEmptyState();
    }

    /**
     * Marks the values as restored so fetchRegistration does not replace them with stored preferences.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // The keys match those written in onSaveInstanceState; the fields are set before super
        // runs.
        email = state.getString("data");
        marketingAck = state.getBoolean("extra.marketing.consent");
        restored = true;
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onServiceBound(boolean firstBinding, ContextService service) {
        super.onServiceBound(firstBinding, service);
        // Refreshed on every binding, unlike the account list, which is loaded only on the first.
        accountInfo = service.getClientConfig();
        if (firstBinding) {
            emails = AccountHasher.getGoogleAccountNames(this);

            if (emails == null || emails.length <= 0)
                findViewById(R.id.emailsButton).setVisibility(View.GONE);
        }
        // The listener is added only while resumed, so a binding during a paused state does not
        // register onChanged.
        if (getResumed())
            getPreferences().addListener(this);
    }

    @Override
    protected final void displayProfile(UserProfile profile) {
        progressButton.setVisibility(View.GONE);
        progressButton.hideProgress();
        profileBody.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.user_id)).setText(userId);
        showEmail(email);
        // Passing the verified flag disables the email controls; for example, emailVerified true
        // makes both views disabled.
        setEmailFieldsEnabled(emailVerified);
        showMarketingAck(marketingAck);
    }

    /**
     * The argument is a verified state, not an enabled state: fields are enabled exactly when it
     * is false.
     */
    private void setEmailFieldsEnabled(boolean newState) {
        findViewById(R.id.profileEmail).setEnabled(!newState);
        findViewById(R.id.emailsButton).setEnabled(!newState);
    }

    /**
     * Back does not finish at once; submitProfile either finishes or waits for the server reply.
     */
    @Override
    public void onBackPressed() {
        prepareInput();
        readFormIntoProfile();
        submitProfile();
    }

    @Override
    protected final void readFormIntoProfile() {
        prepareInput();
        // While emailChanged is set, the held email wins over whatever the field shows.
        if (!emailChanged)
            email = ((TextView) (findViewById(R.id.profileEmail))).getText().toString();
        marketingAck = ((CheckBox) (findViewById(R.id.ack_checkbox))).isChecked();
    }

    @Override
    protected final void fetchRegistration() {
        CoreService service = getContextService();
        // With no service, nothing loads and the form keeps its empty state.
        if (service != null) {
            RegistrationStore registration = service.registrationStore;
            this.userId = (registration != null) ? registration.secret : null;
            DefaultSettingsStore preferences = getPreferences();
            // Restored values win over the store; only the verified flag is always re-read.
            if (!restored) {
                email = preferences.getString(RegistryKeys.STORED_EMAIL);
                marketingAck = preferences.getBoolean(RegistryKeys.MARKETING_ACK);
            }
            emailVerified = preferences.getBoolean(RegistryKeys.STORED_EMAIL_VERIFIED);

            displayProfile((UserProfile) null);
        }
    }

    @Override
    protected final void submitProfile() {
        DefaultSettingsStore defaultSettingsStore = getPreferences();
        boolean shouldSaveEmail = Formatter.isNotBlank(email) &&
                !email.equals(defaultSettingsStore.getString(RegistryKeys.STORED_EMAIL)) && Formatter.isValidEmail(email);

        // The stored verified flag can only become or stay true here: it is set when the screen
        // held it true, when a new email is saved, or when the store already had it true.
        defaultSettingsStore.putBoolean(RegistryKeys.STORED_EMAIL_VERIFIED, emailVerified ||
                shouldSaveEmail || defaultSettingsStore.getBoolean(RegistryKeys.STORED_EMAIL_VERIFIED));

        if (shouldSaveEmail) {
            defaultSettingsStore.putString(RegistryKeys.STORED_EMAIL, email);
        } else {
            email = null;
        }
        // Compared before the store is overwritten on the next line; swapping the two would always
        // yield false.
        boolean consentChanged = marketingAck != defaultSettingsStore.getBoolean(RegistryKeys.MARKETING_ACK);
        defaultSettingsStore.putBoolean(RegistryKeys.MARKETING_ACK, marketingAck);

        // With no new email and unchanged consent, the activity finishes at once without any
        // request.
        if (Formatter.isNotBlank(email) || consentChanged) {
            getJobExecutor().executeWithMessage(new JobResultListener() {
                @Override
                public final void onResult(CancelableJob job, Object result) {
                    MarketingConsentJob lookupJob = (MarketingConsentJob) job;
                    MarketingConsentResponse mmRequest = (MarketingConsentResponse) result;
                    // A non-blank server message is shown in a dialog whose OK finishes the
                    // activity; otherwise the default result handling runs.
                    if (mmRequest != null && Formatter.isNotBlank(mmRequest.getMsg()))
                        showMessageDialog(mmRequest.getMsg());
                    else
                        super.onResult(lookupJob, mmRequest);
                }
            }, new MarketingConsentJob(email, Boolean.valueOf(marketingAck)), R.string.please_wait, this);
        } else
            finish();
    }

    public void onRemindCredentials(View v) {
        final EditText emailView = (EditText) findViewById(R.id.profileEmail);
        final String email = emailView.getText().toString();
        // A blank field gets an explanatory dialog; nothing is sent.
        if (Formatter.isBlank(emailView.getText())) {
            new AlertDialogBuilder(this).setMessage(R.string.password_recovery_no_email_address)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Without client configuration nothing happens, not even a toast.
            if (this.accountInfo != null) {
                if (Formatter.isValidEmail(email))
                    getJobExecutor().executeWithMessage(new JobCallback<PasswordRecoveryResponse, PasswordRecoveryJob>() {

                        @Override
                        public final void onResult(PasswordRecoveryJob job, PasswordRecoveryResponse result) {
                            showMessageDialog(getString(R.string.password_recovery_succeed));
                        }

                        @Override
                        public final void onFailure(PasswordRecoveryJob job, JobException exception) {
                            if (exception instanceof RemoteServiceException) {
                                ErrorResponse response = ((RemoteServiceException) exception).detail;
                                // Error number 63 shows the server's localized message, or a
                                // fallback string when there is none; every other failure falls
                                // through to the default handling.
                                if (response.getErrno() == 63) {
                                    String msg = response.getLocMsg();
                                    showMessageDialog(msg == null ? getString(R.string.email_verification_necessary) : msg);
                                    return;
                                }
                            }
                            super.onFailure(job, exception);
                        }
                    }, new PasswordRecoveryJob(email, accountInfo), R.string.remind_password_sending, this);
                else
                    Toast.makeText(this, R.string.email_registration_error, Toast.LENGTH_SHORT)
                            .show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so OK, which also finishes the activity, is its only exit;
     * the success, error and consent paths all end here.
     */
    final void showMessageDialog(String msg) {
        new AlertDialogBuilder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ProfileActivity.this.finish();

                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The form is read first so that unsubmitted edits survive recreation.
        readFormIntoProfile();
        outState.putString("data", email);
        outState.putBoolean("extra.marketing.consent", marketingAck);
        super.onSaveInstanceState(outState);
    }

    public void onEmailsButtonClicked(View v) {
        final TextView emailView = (TextView) findViewById(R.id.profileEmail);
        // One account fills the field directly, several open a picker, and zero does nothing; the
        // array is assumed non-null because the button is hidden otherwise.
        if (emails.length == 1)
            emailView.setText(emails[0]);
        else if (emails.length > 1) {
            new AlertDialogBuilder(this).setTitle(R.string.choose_email)
                    .setItems(emails, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            emailView.setText(emails[id]);
                        }
                    })
                    .show();
        }
    }
}
