/*
 * Runs one step of a registration or login wizard, where the user picks or types an email and,
 * depending on the action, a password and a nickname. The email spinner's listener starts a
 * FilteredJob lookup through queryEmail. The listener that getListener builds for that job passes
 * the reply to onNicknameQueryResult, which stores it in params.queryResult and feeds nickname
 * data to the NicknameEditor. onForward validates the form, then defers by setting params.pending,
 * offers a switch between login and registration, opens the agreement screen, or submits through
 * finishWizard. Params carries the state that must survive instance-state saves, and retryOrFinish
 * rebuilds the form for whatever action is current.
 */
package com.welrira.ui.activity.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FilteredJob;
import com.welrira.jobs.PasswordReminderJob;
import com.welrira.net.protocol.errors.UserNicknameResponse;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.socialized.SocialControllerFactory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.dialogs.InfoDialog;
import com.welrira.ui.utils.TextViewChecks;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.DrawableTextInputLayout;
import com.welrira.view.EditableSpinner;
import com.welrira.view.ExtraItemArrayAdapter;
import com.welrira.view.NicknameEditor;
import com.welrira.view.ProgressButton;
import com.welrira.view.RegistrationLayout;

import java.util.Arrays;
import java.util.List;

public class WizardFillDataActivity extends BaseRegistrationActivity implements RegulatoryHelper.EulaListener,
        ServiceCodeDialog.ServiceCodeListener, NicknameEditor.ParentListener {
    /**
     * Request code for RegulatoryActivity, which onForward starts; in onActivityResultPostService
     * a RESULT_OK submits the registration and any other result only hides the progress.
     */
    private static final int FORM_REGISTRATION_REQUEST_CODE = 5888;

    /**
     * Receives the selected email, nickname proposals and busy signals; its manager is attached in
     * onServiceBound and detached in onPause.
     */
    NicknameEditor nicknameEditor;
    /**
     * Set true in showProgress when a FilteredJob starts and set false by resetQueryState in that
     * job's listener; while it is true the email listeners start no new lookup and onForward only
     * flags params.pending.
     */
    boolean queryRunning;
    /**
     * Created here so it is never null before onCreate; onCreate and onRestoreInstanceState
     * replace it with the saved copy.
     */
    Params params = new Params();
    /**
     * Read from the "allow.email.change" extra; in LOGIN mode a true value disables the spinner's
     * drop-down.
     */
    private boolean emailChangeAllowed;
    /**
     * Whether the password field is shown for the entered email and has to be filled in.
     */
    private volatile boolean passwordRequired;
    /**
     * Read from the "action" extra in onCreate and reassigned by switchToLogin and
     * switchToCreateNewUser; most form logic switches on CREATE_NEW_USER and LOGIN only.
     */
    private RegistrationAction action;

    /**
     * Item clicks and focus loss validate the email and start a lookup; validity changes show or
     * hide the password field.
     */
    private final EditableSpinner.SpinnerListener emailSpinnerListener = new EditableSpinner.SpinnerListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
            // Stored in params so the choice survives a restore and is handed back to
            // populateSpinner in onServiceBound.
            params.selectedEmailIndex = i;

            String email = spinner.getText();
            // There are three outcomes: non-blank but malformed text gets an error; well-formed
            // text with no lookup running clears the error and starts a query; blank text, or a
            // lookup already running, clears the nickname editor's email.
            if (!Formatter.isValidEmail(email) && Formatter.isNotBlank(email))
                showErrorResource(R.id.accountEmailSpinner, R.string.email_validation_error);
            else if (Formatter.isNotBlank(email) && !queryRunning) {
                showError(R.id.accountEmailSpinner, null);
                queryEmail(email);
                // Only registration passes the email to the nickname editor, which uses it for its
                // nickname proposals.
                switch (action) {
                    case CREATE_NEW_USER:
                        nicknameEditor.setSelectedEmail(email);
                        break;
                }

            } else
                nicknameEditor.setSelectedEmail("");
        }

        @Override
        public final void onFocusChanged(boolean b) {
            EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
            // While the field has focus, or has no valid selection, errors are cleared and no
            // lookup starts, so validation happens only on focus loss with a selection.
            if (b || !spinner.hasValidSelection()) {
                spinner.setErrorMessage(null);
                showError(R.id.accountEmailSpinner, null);
                return;
            }
            String email = spinner.getText();
            if (!Formatter.isValidEmail(email) && Formatter.isNotBlank(email))
                showErrorResource(R.id.accountEmailSpinner, R.string.email_validation_error);
            else if (Formatter.isNotBlank(email) && !queryRunning) {
                showError(R.id.accountEmailSpinner, null);
                queryEmail(email);
                switch (action) {
                    case CREATE_NEW_USER:
                        nicknameEditor.setSelectedEmail(email);
                        break;
                }

            } else {
                nicknameEditor.setSelectedEmail("");
            }
        }

        @Override
        public final void onValidityChanged(boolean valid) {
            EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
            // A valid selection means no password is needed, so in registration the nickname
            // editor ends the form with DONE; otherwise NEXT moves on to the password.
            switch (action) {
                case CREATE_NEW_USER:
                    nicknameEditor.setEditorAction(valid ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
                    break;
            }
            RegistrationLayout regisrationLayout2 = (RegistrationLayout) findViewById(R.id.registration_root_layout);
            regisrationLayout2.focusView = spinner;
            // This is the inverse of validity; isPasswordValid, onPasswordEditorAction and
            // shouldSkipVerification all read it.
            passwordRequired = !valid;
            boolean emailIsCorrect = Formatter.isValidEmail(spinner.getText());

            final View passContainer = findViewById(R.id.passContainer);
            if (null != passContainer) {
                // The target alpha is 0, hiding the password, for a valid selection and 1
                // otherwise.
                float toAlpha = valid ?
                        0.0f :
                        1.0f;
                // The animation runs only when the current alpha is more than 0.1 from the target;
                // with alpha 0.95 and target 1.0 nothing restarts, so repeated callbacks with the
                // same validity are ignored.
                if (Math.abs(toAlpha - passContainer.getAlpha()) > 0.1f) {
                    // The container must be VISIBLE before a fade-in, or the rising alpha would
                    // not show.
                    if (!isFullyVisible(passContainer)) {
                        passContainer.setVisibility(View.VISIBLE);
                    }

                    passContainer.animate().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            // After a fade-out the alpha is no longer near 1, so the container
                            // becomes INVISIBLE and its text is cleared, which makes getSource
                            // return null; after a fade-in the check fails and nothing changes.
                            if (!isFullyVisible(passContainer)) {
                                passContainer.setVisibility(View.INVISIBLE);
                                ((EditText) findViewById(R.id.pass)).setText("");
                            }
                        }
                    }).alpha(toAlpha).setDuration(200).start();
                }
            }
            // Unlike the other callbacks, this one passes any well-formed email to the nickname
            // editor whatever the action.
            if (emailIsCorrect) {
                nicknameEditor.setSelectedEmail(spinner.getText());
            }
        }
    };

    /**
     * Email choices plus an extra item whose label is the localized "other" string.
     */
    static final class OtherChoiceAdapter extends ExtraItemArrayAdapter<CharSequence> {
        OtherChoiceAdapter(Context context, String[] emails) {
            super(context, emails);
            this.extraItem = context.getString(R.string.other);
        }
    }

    /**
     * Gets the activity's executor, fragment manager, service and progress calls through these
     * callbacks; onServiceBound registers it with the job executor through resumeFor and onPause
     * unregisters it.
     */
    private final WizardEntryPointController regulatoryHelper = new WizardEntryPointController(new WizardEntryPointController.WizardEntryPointCallbacks() {
        @Override
        public final Context getContext() {
            return WizardFillDataActivity.this;
        }

        @Override
        public final void hideContent() {
            // onAction makes this container visible again after the EULA flow.
            findViewById(R.id.layoutContainer).setVisibility(View.INVISIBLE);
        }

        @Override
        public final JobExecutor getJobExecutor() {
            return WizardFillDataActivity.this.getJobExecutor();
        }

        @Override
        public final FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public final CoreService getContextService() {
            return WizardFillDataActivity.this.getContextService();
        }

        @Override
        public final void showProgress() {
            WizardFillDataActivity.this.showProgress();
        }

        @Override
        public final void hideProgress() {
            WizardFillDataActivity.this.hideProgress();
        }

        @Override
        public final boolean isResumed() {
            return getResumed();
        }
    });

    private void queryEmail(String email) {
        // Clearing the previous result first means onForward treats the email as unchecked until
        // the new reply arrives in onNicknameQueryResult.
        params.queryResult = null;
        nicknameEditor.setBundledNick(null);
        // The job carries the email, the referrer code (the nickname in registration, null in
        // login) and the client config; this activity supplies its listener through getListener.
        getJobExecutor().executeFor(new FilteredJob(email, getReferrerCode(), getContextService().getClientConfig(), null), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under "params", the key that onCreate and onRestoreInstanceState read back.
        outState.putParcelable("params", params);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        params = (Params) savedInstanceState.getParcelable("params");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_fill_email);
        nicknameEditor = (NicknameEditor) findViewById(R.id.nickname);
        // The saved copy replaces the default before retryOrFinish and onServiceBound read the
        // selection index and query result.
        params = savedInstanceState != null ? (Params) savedInstanceState.getParcelable("params") : params;

        Intent intent = getIntent();
        // action must be set before retryOrFinish, which switches on it.
        action = (RegistrationAction) intent.getSerializableExtra("action");
        emailChangeAllowed = intent.getBooleanExtra("allow.email.change", false);

        // Password errors apply only while the field is fully shown and not blank: losing focus
        // with a valid selection and a short password shows the error, and gaining focus clears
        // it.
        findViewById(R.id.pass).setOnFocusChangeListener((v, hasFocus) -> {
            EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
            if (isFullyVisible(findViewById(R.id.passContainer))
                    && !Formatter.isBlank(((TextView) v).getText())) {
                if (!hasFocus && spinner.hasValidSelection() && !isPasswordValid())
                    showErrorResource(R.id.passInputContainer, R.string.password_too_short);
                else if (hasFocus) {
                    showError(R.id.passInputContainer, null);
                }
            }
        });

        findViewById(R.id.pass).setOnTouchListener(new PasswordTouchListener(this));

        retryOrFinish();
    }

    /**
     * Counts a view as shown when its alpha is within 0.1 of 1, so 0.95 qualifies and 0.85 does
     * not.
     */
    private static boolean isFullyVisible(View view) {
        return Math.abs(view.getAlpha() - 1.0f) < 0.1f;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void retryOrFinish() {
        super.retryOrFinish();

        findViewById(R.id.regulatory_agreement).setVisibility(isAgreementVisible() ? View.VISIBLE : View.GONE);

        ProgressButton forwardButton = (ProgressButton) findViewById(R.id.forward_button);
        EditableSpinner emailSpinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        emailSpinner.setUnderlineView(findViewById(R.id.emailLine));
        emailSpinner.setErrorView((TextView) findViewById(R.id.emailError));

        DrawableTextInputLayout passwordInputLayout = (DrawableTextInputLayout) findViewById(R.id.passInputContainer);
        passwordInputLayout.setUnderlineView(findViewById(R.id.passLine));
        passwordInputLayout.setErrorView((TextView) findViewById(R.id.passError));

        TextView passwordEditor = (TextView) findViewById(R.id.pass);
        // The password always finishes with DONE, while the email asks for NEXT so the keyboard
        // moves on to the following field.
        passwordEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailSpinner.setEditorAction(EditorInfo.IME_ACTION_NEXT);

        // One instance serves the password field, the nickname editor in registration and the
        // email spinner in login, all routed to onPasswordEditorAction.
        PasswordEditorListener passwordEditorListener = new PasswordEditorListener(this);
        passwordEditor.setOnEditorActionListener(passwordEditorListener);

        SoftKeyboardHelper activityHelper = new SoftKeyboardHelper(this);

        switch (action) {
            case CREATE_NEW_USER:
                forwardButton.setText(R.string.wizard_register);
                setNicknameVisible(View.VISIBLE);
                // In registration the email field's action goes through SpinnerEditorListener,
                // which gets the keyboard helper.
                emailSpinner.setOnEditorActionListener(new SpinnerEditorListener(this, emailSpinner, activityHelper));
                passwordInputLayout.setHint(R.string.additional_registration_password);
                // Registration has no password reminder; the service code layout is left as the
                // layout defines it.
                findViewById(R.id.remind_password).setVisibility(View.GONE);
                nicknameEditor.setOnEditorActionListener(passwordEditorListener);

                // Pre-fills the nickname editor when the spinner already holds an email, for
                // example after switchToCreateNewUser.
                String selectedEmail = emailSpinner.getText();
                if (Formatter.isNotBlank(selectedEmail)) {
                    nicknameEditor.setSelectedEmail(selectedEmail);
                }

                break;

            case LOGIN:
                forwardButton.setText(R.string.wizard_login);
                setNicknameVisible(View.GONE);
                emailSpinner.setOnEditorActionListener(passwordEditorListener);
                // In login the drop-down is enabled only when email change is not allowed.
                emailSpinner.setDropDownEnabled(!emailChangeAllowed);
                findViewById(R.id.remind_password).setVisibility(View.VISIBLE);
                findViewById(R.id.service_code_layout).setVisibility(View.GONE);
                break;
        }
    }

    final boolean clearPasswordError() {
        showError(R.id.passInputContainer, null);

        return false;
    }

    /**
     * NEXT while a password is required moves focus to the password field and consumes the event;
     * DONE, or any action when no password is needed, hides the keyboard and runs onForward. For
     * example, in login with a valid selection, NEXT on the email submits at once.
     */
    final boolean onPasswordEditorAction(TextView v, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_NEXT && passwordRequired) {
            findViewById(R.id.pass).requestFocus();
            findViewById(R.id.pass).requestFocusFromTouch();
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE || !passwordRequired) {
            this.resetFocus();
            activityHelper.hideKeyboard((EditText) v);
            onForward();
        }
        return false;
    }

    @Override
    protected void onServiceBound(boolean registryChanged, ContextService service) {
        super.onServiceBound(registryChanged, service);

        // The nickname manager needs the bound service, so it is created here rather than in
        // onCreate.
        nicknameEditor.setNicknameManager(SocialControllerFactory.create(this, nicknameEditor));
        EditableSpinner editableSpinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        // populateSpinner gets the saved index, the listener and the remembered
        // REGISTRATION_EMAIL, and its returned index replaces the stored one.
        params.selectedEmailIndex = SpinnerUtils.populateSpinner(this, this, params.selectedEmailIndex, this.emailSpinnerListener, true, editableSpinner, getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_EMAIL));
        // Re-attaches the regulatory controller to any job still running for it, matching the
        // unregister in onPause.
        getJobExecutor().resumeFor(this.regulatoryHelper, false);
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FORM_REGISTRATION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    finishWizard();
                } else {
                    hideProgress();
                }
                break;

            // With this request code a cancelled result closes the activity and other results are
            // ignored.
            case 54321:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                super.onActivityResultPostService(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setParent on each resume reconnects the nickname editor's callbacks to this activity.
        registrationHelper.refresh();
        nicknameEditor.setParent(this);
    }

    @Override
    protected void onPause() {
        // The executor is checked for null before the regulatory controller is unregistered, and
        // unregistering happens before super.onPause.
        JobExecutor jobExecutor = getJobExecutor();
        if (jobExecutor != null) {
            jobExecutor.unregister(this.regulatoryHelper);
        }
        super.onPause();
        nicknameEditor.detachManager();
    }

    @Override
    protected final boolean shouldSkipVerification() {
        EditableSpinner emailSpinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        if (emailSpinner.hasValidSelection() && passwordRequired) {
            return false;
        } else if (params.selectedEmailIndex == Integer.MAX_VALUE) {
            return false;
        } else {
            return true;
        }
    }

    public void onForward(View v) {
        resetFocus();
        onForward();
    }

    /**
     * Form validation always comes first. After that, each step that is still waiting on async
     * work sets params.pending and returns. The result handler (onNicknameQueryResult) or
     * onRequestsDone then calls this again, so every branch has to be safe to re-enter.
     */
    private void onForward() {
        // The keyboard is hidden on every pass, including re-entries from async results.
        activityHelper.hideKeyboardFromWindow();
        boolean emailIsValid = true;

        EditableSpinner emailSpinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        // The email is invalid if the MAX_VALUE marker is set while the adapter has entries, or if
        // the text is malformed; with two stored emails and the marker set, even well-formed text
        // fails.
        if ((params.selectedEmailIndex == Integer.MAX_VALUE && emailSpinner.getAdapter().getCount() > 0) || !Formatter.isValidEmail(emailSpinner.getText())) {
            showErrorResource(R.id.accountEmailSpinner, R.string.email_validation_error);
            emailIsValid = false;
        }
        // Both checks run before returning, so the email error and the password error can show
        // together.
        if (emailSpinner.hasValidSelection() && !this.isPasswordValid()) {
            showErrorResource(R.id.passInputContainer, R.string.password_too_short);
            emailIsValid = false;
        }
        if (!emailIsValid) {
            return;
        }

        // While the lookup or the nickname check is busy, the form is locked and the request is
        // only remembered.
        if (queryRunning || (nicknameEditor.nicknameManager != null && nicknameEditor.nicknameManager.isBusy())) {
            setInProgress(true);
            params.pending = true;

            return;
        }

        // No result for this email yet, so a lookup starts; onNicknameQueryResult calls onForward
        // again once params.pending is set.
        if (params.queryResult == null) {
            params.pending = true;
            setInProgress(true);
            queryEmail(emailSpinner.getText());

            return;
        }

        // Login with an unregistered email offers a switch to registration instead of going on.
        if (!params.queryResult.registered && action == RegistrationAction.LOGIN) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.login_email_exist)
                    .setPositiveButton(R.string.wizard_register, new SwitchToRegisterListener(this))
                    .setNegativeButton(R.string.cancel, new CancelDialogListener(this)).show();
            return;
        }

        // Registration with an already registered email goes to onFormReady, which offers a switch
        // to login.
        if (params.queryResult.registered && action == RegistrationAction.CREATE_NEW_USER) {
            onFormReady();
            return;
        }

        switch (action) {
            case CREATE_NEW_USER:
                boolean isEmpty = nicknameEditor.nickEditor.getText().length() == 0;
                // An empty or taken nickname stops with an error and unlocks the form so the user
                // can edit it.
                if (isEmpty || nicknameEditor.nickTaken) {
                    nicknameEditor.setErrorMessage(R.string.fill_nick);
                    setInProgress(false);
                    return;
                }
                // A nickname not yet confirmed restarts validation on the current text and waits
                // with params.pending set.
                if (!nicknameEditor.nickValid) {
                    setInProgress(true);
                    params.pending = true;
                    nicknameEditor.onTextEdited(nicknameEditor.nickEditor.getText());
                    return;
                }
                break;
        }

        setInProgress(true);

        // With the agreement shown, submission waits for RegulatoryActivity's result under
        // FORM_REGISTRATION_REQUEST_CODE.
        if (this.isAgreementVisible()) {
            RegulatoryActivity.startForResult(this, FORM_REGISTRATION_REQUEST_CODE, action);
            this.showProgress();
            return;
        }

        finishWizard();
    }

    private boolean isPasswordValid() {
        EditText passwordEditor = (EditText) findViewById(R.id.pass);
        // With no password required this is always true; otherwise TextViewChecks.isLongText
        // decides.
        return !passwordRequired || TextViewChecks.isLongText(passwordEditor);
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String title, boolean canBeCanceled, T job) {
        super.showProgress(title, canBeCanceled, job);

        // Lookup start marks queryRunning; nicknameEditor.onFinished here pairs with onDismissed
        // in resetQueryState.
        if (job instanceof FilteredJob) {
            queryRunning = true;
            nicknameEditor.onFinished();
        }
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job) {
        // On success the reminder shows an information dialog; on a remote error with errno 10 the
        // server's localized message goes under the email field, and every other failure goes to
        // the default handling.
        if (job instanceof PasswordReminderJob) {
            return (JobListener<V, T>) new JobCallback(true) {
                @Override
                public final void onResult(CancelableJob h, Object result) {
                    InfoDialog
                            .newInstance(getString(R.string.information), getString(R.string.remind_password_email_sent))
                            .show(getSupportFragmentManager(), "dialog.remind.pass");
                }

                @Override
                public final void onFailure(CancelableJob h, JobException e) {
                    PasswordReminderJob job = (PasswordReminderJob) h;
                    if (e instanceof RemoteServiceException) {
                        ErrorResponse response = ((RemoteServiceException) e).detail;

                        if (response.getErrno() == 10) {
                            showError(R.id.accountEmailSpinner, response.getLocMsg());

                            return;
                        }
                    }

                    super.onFailure(job, e);
                }
            };
        } else if (job instanceof FilteredJob) {
            // onSuccess and onFailure clear params.pending, while onResult keeps it so
            // onNicknameQueryResult can re-enter onForward.
            return (JobListener<V, T>) new JobCallback() {
                @Override
                public final void onSuccess(CancelableJob h) {
                    super.onSuccess((FilteredJob) h);
                    resetQueryState(false);
                }

                @Override
                public final void onResult(CancelableJob h, Object o) {
                    FilteredJob job = (FilteredJob) h;
                    UserNicknameResponse accountRequest = (UserNicknameResponse) o;

                    // queryRunning is cleared before the result is handled, or a re-entered
                    // onForward would see a running query and only set pending again.
                    resetQueryState(true);

                    onNicknameQueryResult(accountRequest, job);
                }

                @Override
                public final void onFailure(CancelableJob h, JobException e) {
                    super.onFailure((FilteredJob) h, e);
                    resetQueryState(false);
                }

                private void resetQueryState(boolean skipPending) {
                    nicknameEditor.onDismissed();
                    queryRunning = false;
                    setInProgress(false);
                    if (!skipPending) {
                        params.pending = false;
                    }
                }
            };
        }

        return super.getListener(job);
    }

    public final void onNicknameQueryResult(UserNicknameResponse accountRequest, FilteredJob job) {
        // isAccountExisting may be null; Boolean.TRUE.equals treats null as not registered.
        boolean registered = Boolean.TRUE.equals(accountRequest.isAccountExisting());
        String nickname = accountRequest.getNickname();
        String[] proposals = accountRequest.getProposals();

        params.queryResult = new NicknameQueryResult(registered, nickname, proposals);

        switch (action) {
            case CREATE_NEW_USER:
                if (null != nickname) {
                    // The bundled nickname is used when the email is unregistered and the job key
                    // is blank or exactly one proposal came back; with a non-blank key and three
                    // proposals, fresh proposals are requested for the key instead.
                    if (!registered && (Formatter.isBlank(job.key) || (proposals != null && proposals.length == 1))) {
                        nicknameEditor.setBundledNick(nickname);
                    } else {
                        nicknameEditor.requestProposals(job.key);
                    }
                } else if (proposals != null && proposals.length > 0) {
                    nicknameEditor.setNickProposals(proposals);
                }
                if (registered) {
                    showErrorResource(R.id.accountEmailSpinner, R.string.registration_email_exist_2);
                }
                break;

            case LOGIN:
                if (!registered) {
                    showErrorResource(R.id.accountEmailSpinner, R.string.login_email_exist_2);
                }
                break;
        }

        // A forward press that came in while the lookup ran is resumed here with the new result.
        if (params.pending) {
            onForward();
        }
    }

    private void finishWizard() {
        // The progress is shown before submitRegistration, which onRegistrationError undoes on
        // failure.
        this.showProgress();
        submitRegistration();
    }

    @Override
    protected final void setInProgress(boolean inProgress) {
        // Kept in params so isInProgress answers the same after a restore.
        params.formDisabled = inProgress;

        nicknameEditor.setEditorEnabled(!inProgress);
        findViewById(R.id.accountEmailSpinner).setEnabled(!inProgress);

        super.setInProgress(inProgress);
    }

    public void onEmailsButtonClicked(View v) {
        registrationHelper.showEmailPicker();
    }

    public static void start(BaseActivity context, RegistrationAction action, boolean emailChangeAllowed, boolean isAgreementVisible, String serviceId) {
        // These extra keys are the ones onCreate and isAgreementVisible read.
        context.startActivityForResult(
                new Intent(context, WizardFillDataActivity.class)
                        .putExtra("action", action)
                        .putExtra("allow.email.change", emailChangeAllowed)
                        .putExtra("agreement.visible", isAgreementVisible)
                        .putExtra("service.id", serviceId),
                5632
        );
    }

    public void onRemindPassword(View view) {
        // The reminder only works in login and needs a well-formed email and a bound service.
        switch (action) {
            case LOGIN:
                EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
                if (!Formatter.isValidEmail(spinner.getText())) {
                    showErrorResource(R.id.accountEmailSpinner, R.string.fill_email);
                } else if (getContextService() != null) {
                    getJobExecutor().executeForWithDialog(new PasswordReminderJob(getContextService().getClientConfig(), spinner.getText()), this, this);
                }
                break;

            case CREATE_NEW_USER:
                break;
        }
    }

    public void onServiceCode(View v) {
        // The dialog opens with the current code; the value comes back through
        // onServiceCodeEntered.
        ServiceCodeDialog.newInstance(params.serviceCode)
                .show(getSupportFragmentManager(), "service.cod.dialog");
        trackAction(Action.SERVICE_CODE);
    }

    @Override
    public final void onServiceCodeEntered(String userProvided) {
        params.serviceCode = userProvided;

        Action action = Action.SERVICE_CODE;
        // A blank entry is tracked as cleared and any other text as provided.
        Label label = Formatter.isNotBlank(userProvided) ? Label.SERIVCE_CODE_PROVIDED : Label.SERVICE_CODE_CLEARED;

        EventHitBuilder builder = new EventHitBuilder(getApplication())
                .withCategory(Category.REGISTRATION)
                .withAction(action)
                .withLabel(label);
        builder.send();
    }

    @Override
    public final String getLoginName() {
        return ((EditableSpinner) findViewById(R.id.accountEmailSpinner)).getText();
    }

    @Override
    protected final String getSource() {
        EditText passwordEditor = (EditText) findViewById(R.id.pass);
        // Returns the password only when it is not blank and null otherwise; a hidden password
        // field has already been emptied by the fade-out.
        return Formatter.isNotBlank(passwordEditor.getText()) ? passwordEditor.getText().toString() : null;
    }

    @Override
    protected final String getReferrerCode() {
        // The nickname serves as the referrer code in registration, and every other action gets
        // null.
        switch (action) {
            case CREATE_NEW_USER:
                return nicknameEditor.getNickname();
        }

        return null;
    }

    @Override
    public final String getUserEmail() {
        return params.serviceCode;
    }

    final void switchToCreateNewUser() {
        // Rebuilds the form for registration but, unlike switchToLogin, does not resubmit.
        action = RegistrationAction.CREATE_NEW_USER;
        showError(R.id.accountEmailSpinner, null);
        retryOrFinish();
    }

    final void clearEmailSelection() {
        EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        // Integer.MAX_VALUE marks that no listed email is chosen, which onForward and
        // shouldSkipVerification check.
        params.selectedEmailIndex = Integer.MAX_VALUE;
        spinner.setSelection(params.selectedEmailIndex);
        showError(R.id.accountEmailSpinner, null);
    }

    @Override
    public final void onFormReady() {
        // Reached from onForward when registration finds the email already registered.
        new AlertDialogBuilder(this)
                .setMessage(R.string.registration_email_exist)
                .setPositiveButton(R.string.wizard_login, new SwitchToLoginListener(this))
                .setNegativeButton(R.string.cancel, new WizardFillDataCancelListener(this)).show();
    }

    final void switchToLogin() {
        action = RegistrationAction.LOGIN;
        showError(R.id.accountEmailSpinner, null);
        retryOrFinish();
        // The stored queryResult still says registered, so this onForward passes both switch
        // checks without a new lookup and goes on to the agreement or finishWizard.
        onForward();
    }

    final void resetToNicknameEntry() {
        EditableSpinner spinner = (EditableSpinner) findViewById(R.id.accountEmailSpinner);
        // Clears the email choice with the same MAX_VALUE marker, resets the nickname, and unlocks
        // the form.
        params.selectedEmailIndex = Integer.MAX_VALUE;
        spinner.setSelection(params.selectedEmailIndex);
        showError(R.id.accountEmailSpinner, null);
        nicknameEditor.clearNickname();
        nicknameEditor.setTitle(R.string.wizard_fill_nick);
        setInProgress(false);
    }

    @Override
    public final void onRequestsDone() {
        if (params.pending) {
            // pending is cleared before re-entering so that any branch of onForward that defers
            // again sets it afresh.
            params.pending = false;
            onForward();
        }
    }

    private void setNicknameVisible(int nicknameVisible) {
        findViewById(R.id.nickname).setVisibility(nicknameVisible);
        // Visibility changes can move focus, so focus is reset afterwards.
        resetFocus();
    }

    @Override
    protected final void onRegistrationError(JobException exception) {
        // The progress is hidden and the form unlocked before the base class reports the error.
        this.hideProgress();
        this.setInProgress(false);
        super.onRegistrationError(exception);
    }

    @Override
    protected final boolean isInProgress() {
        return params.formDisabled;
    }

    @Override
    protected final Boolean getAutoLoginFlag() {
        // Auto login is requested only in LOGIN mode.
        return action == RegistrationAction.LOGIN;
    }

    public void onRegulatory(View v) {
        regulatoryHelper.showRegulations();
    }

    @Override
    public final void onAction(RegulatoryHelper.ShowEulaAction action) {
        hideProgress();
        // Shows the content again that hideContent hid; only NEGATIVE_CLICKED closes the activity.
        findViewById(R.id.layoutContainer).setVisibility(View.VISIBLE);
        switch (action) {
            case NEGATIVE_CLICKED:
                forceClose();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDismiss() {
        throw new RuntimeException("NOT IMPLEMENTED YET");
    }

    @Override
    protected final List<View> getProgressTargets() {
        return Arrays.asList(new View[]{findViewById(R.id.registration_root), findViewById(R.id.regulatory_agreement),
                findViewById(R.id.buttons)});
    }

    private boolean isAgreementVisible() {
        return getIntent().getBooleanExtra("agreement.visible", false);
    }

    @Override
    public void onBackPressed() {
        // The regulatory controller gets the first chance to handle back, and only an unhandled
        // press reaches the default behavior.
        if (!regulatoryHelper.handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Form state saved across recreation through the "params" key.
     */
    public static class Params implements Parcelable {
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            public final Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            public final Params[] newArray(int size) {
                return new Params[size];
            }
        };
        /**
         * Null until populateSpinner assigns it; Integer.MAX_VALUE means no listed email is
         * selected.
         */
        private Integer selectedEmailIndex = null;
        private NicknameQueryResult queryResult;
        private String serviceCode;
        private boolean formDisabled;
        private String savedPassword;
        /**
         * Set when a forward press waits for async work and cleared by job failure, job success or
         * onRequestsDone.
         */
        volatile boolean pending;

        Params() {
        }

        Params(Parcel in) {
            // Fields are read in the same order writeToParcel writes them: pending byte, presence
            // int and index, service code, saved password, formDisabled byte, presence int and
            // query result. Changing one side without the other shifts every later field.
            pending = in.readByte() != 0;
            if (in.readInt() != 0) {
                selectedEmailIndex = in.readInt();
            }
            serviceCode = in.readString();
            savedPassword = in.readString();
            formDisabled = in.readByte() != 0;
            queryResult = in.readInt() == 0 ?
                    null :
                    (NicknameQueryResult) in.readParcelable(NicknameQueryResult.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(pending ?
                    (byte) 1 :
                    0);
            // A presence int comes first because the Integer may be null, which writeInt cannot
            // carry.
            if (selectedEmailIndex != null) {
                dest.writeInt(1);
                dest.writeInt(selectedEmailIndex);
            } else {
                dest.writeInt(0);
            }
            dest.writeString(serviceCode);
            dest.writeString(savedPassword);
            dest.writeByte(formDisabled ?
                    (byte) 1 :
                    0);
            dest.writeInt(queryResult == null ?
                    0 :
                    1);
            if (queryResult != null) {
                dest.writeParcelable(queryResult, flags);
            }
        }
    }

    /**
     * Snapshot of one email lookup: whether the account exists, the nickname and the suggestions.
     */
    public static class NicknameQueryResult implements Parcelable {
        public static final Creator<NicknameQueryResult> CREATOR = new Creator<NicknameQueryResult>() {
            public final NicknameQueryResult createFromParcel(Parcel in) {
                return new NicknameQueryResult(in);
            }

            public final NicknameQueryResult[] newArray(int size) {
                return new NicknameQueryResult[size];
            }
        };
        private final boolean registered;
        private final String nickname;
        private final String[] suggestions;

        NicknameQueryResult(Parcel in) {
            // Reads the registered int, then a presence int before the nickname and another before
            // the array, mirroring writeToParcel.
            this(in.readInt() != 0,
                    in.readInt() != 0 ? in.readString() : null,
                    in.readInt() != 0 ?
                            in.createStringArray() : null);
        }

        NicknameQueryResult(Boolean registered, String nickname, String[] suggestions) {
            // A null Boolean is stored as false.
            this.registered = registered != null && registered.booleanValue();
            this.nickname = nickname;
            this.suggestions = suggestions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            int i;
            dest.writeInt(this.registered ? 1 : 0);
            i = this.nickname != null ? 1 : 0;
            dest.writeInt(i);
            if (this.nickname != null) {
                dest.writeString(this.nickname);
            }
            i = this.suggestions == null ? 0 : 1;
            dest.writeInt(i);
            if (this.suggestions != null) {
                dest.writeStringArray(this.suggestions);
            }
        }

        @Override
        public String toString() {
            // Prints the suggestion count rather than the suggestions, for example
            // NicknameQueryResult(true, null, 3).
            StringBuilder append = new StringBuilder("NicknameQueryResult(").append(this.registered).append(", ").append(this.nickname).append(", ");
            int i = this.suggestions == null ?
                    0 :
                    this.suggestions.length;
            return append.append(i).append(")").toString();
        }
    }
}
