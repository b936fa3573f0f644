/*
 * Shows and edits the signed-in user's profile. It loads the profile with a profile job and saves
 * edits with another job of the same type. Form state moves two ways: displayProfile copies a
 * UserProfile into the views, and readFormIntoProfile rebuilds profile from the views.
 * hasUnsavedChanges compares that rebuilt copy with originalProfile, which is captured when a load
 * result arrives. Both the save button and the back key run the same checks: password validation,
 * then confirmation of a newly typed nickname, then submission. profile, originalProfile and
 * changingPassword are written to the saved-instance bundle and restored in onCreate.
 */
package com.welrira.ui.activity.menus.settings;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.PasswordReminderJob;
import com.welrira.jobs.UserProfileJob;
import com.welrira.model.Sex;
import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.errors.UserProfileResponse;
import com.welrira.net.protocol.objects.UserProfile;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.services.context.ContextService;
import com.welrira.socialized.SocialControllerFactory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.dialogs.InfoDialog;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.utils.TextViewChecks;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.AccountHasher;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.DrawableTextInputLayout;
import com.welrira.view.NicknameEditor;
import com.welrira.view.ProgressButton;

public class MyProfileActivity extends ProfileBaseActivity implements JobClient {

    /**
     * Set to true once the change-password form is opened, and restored after recreation. It
     * decides whether readFormIntoProfile reads the password from the new-password field or the
     * create-password field, and which fields validatePasswords checks.
     */
    private boolean changingPassword;
    /**
     * Baseline for hasUnsavedChanges: the profile from the last load result, or the restored copy.
     * While it is null, nothing counts as changed.
     */
    private UserProfile originalProfile;
    NicknameEditor nicknameEditor;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The bundle holds the form as edited, because onSaveInstanceState reads the form first.
        // It is restored before the layout is built, so displayProfile below shows those edits
        // rather than the empty state.
        if (state != null) {
            this.profile = UserProfile.fromStorage((BagHolder) state.getParcelable("data"));
            this.originalProfile = UserProfile.fromStorage((BagHolder) state.getParcelable("extra.original.data"));
            this.changingPassword = state.getBoolean("extra.change.password");
        }
        setContentView(R.layout.my_profile);
        nicknameEditor = findViewById(R.id.nickname);
        profileBody = findViewById(R.id.profileBody);
        progressButton = findViewById(R.id.profileProgress);

        // showEmptyState is overridden below so that it also hides the save button until a profile
        // is displayed.
        if (this.profile == null) {
            this.showEmptyState();
        } else {
            this.displayProfile(this.profile);
        }

        // Spinner positions 0, 1 and 2 stand for no sex, MALE and FEMALE in both displayProfile
        // and readFormIntoProfile, so the genders array must keep that order.
        final ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1, getResources().getStringArray(R.array.genders));
        genderAdapter.setDropDownViewResource(R.layout.navi_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.profileSex)).setAdapter(genderAdapter);
    }

    @Override
    protected void onServiceBound(boolean bindNow, ContextService contextService) {
        super.onServiceBound(bindNow, contextService);
        // The nickname editor gets its manager only once the context service is bound; onPause
        // detaches it again.
        nicknameEditor.setNicknameManager(SocialControllerFactory.create(this, nicknameEditor));
    }

    @SuppressWarnings({
            "rawtypes",
            "unchecked"
    })
    @Override
    public final <V, T extends CancelableJob<V>> JobListener getListener(T h) {
        if (h instanceof PasswordReminderJob) {
            return new BaseActivity.JobCallback() {

                @Override
                public final void onSuccess(CancelableJob h) {
                    super.onSuccess((PasswordReminderJob) h);
                    ((ProgressButton) findViewById(R.id.save_button)).hideProgress();
                }

                // A finished reminder only confirms, in a dialog, that an email was sent. The form
                // is left as it is.
                @Override
                public final void onResult(CancelableJob h, Object result) {
                    ((ProgressButton) findViewById(R.id.save_button)).hideProgress();
                    InfoDialog
                            .newInstance(getString(R.string.information), getString(R.string.remind_password_email_sent))
                            .show(getSupportFragmentManager(), "dialog.remind.pass");
                }

                @Override
                public final void onFailure(CancelableJob h, JobException exception) {
                    super.onFailure((PasswordReminderJob) h, exception);
                    ((ProgressButton) findViewById(R.id.save_button)).hideProgress();
                }
            };
        }

        return new JobListener() {

            // In this listener a success without a result is handled like a failed load, which
            // hides the save button.
            @Override
            public final void onSuccess(CancelableJob h) {
                onLoadFailed();
            }

            @Override
            public final void onResult(CancelableJob h, Object result) {
                // A load result replaces both the edited copy and the baseline with the same
                // profile, so hasUnsavedChanges is false right after loading.
                UserProfileResponse response = (UserProfileResponse) result;
                dismissProgress();
                MyProfileActivity.this.profile = response.getProfile();
                MyProfileActivity.this.displayProfile(profile);
                MyProfileActivity.this.originalProfile = response.getProfile();
            }

            @Override
            public final void onFailure(CancelableJob h, JobException exception) {

                // Only remote-service errors are described to the user in a toast; any failure
                // then goes to onLoadFailed.
                if (exception instanceof RemoteServiceException) {
                    Toast.makeText(MyProfileActivity.this, ((RemoteServiceException) exception).describe(getResources()), Toast.LENGTH_LONG).show();
                }
                onLoadFailed();
            }
        };
    }

    @Override
    protected final void onServiceReady(ContextService contextService) {
        // Registers this activity with the job executor again as its client; onPause undoes this
        // with unregister.
        contextService.jobExecutor.resumeFor(this, true);
    }

    @Override
    protected void onPause() {
        // Mirrors onServiceBound and onServiceReady. The null check covers the case where no
        // executor is available.
        nicknameEditor.detachManager();
        JobExecutor executor = getJobExecutor();
        if (executor != null)
            executor.unregister(this);
        super.onPause();
    }

    @Override
    protected final void showEmptyState() {
        super.showEmptyState();
        findViewById(R.id.save_button).setVisibility(View.GONE);
    }

    @Override
    protected final void onLoadFailed() {
        super.onLoadFailed();
        findViewById(R.id.save_button).setVisibility(View.GONE);
    }

    /**
     * Starts by resetting the loading UI and showing the form. The password area then has three
     * modes. The create-password field appears when the server reports no password and the email
     * is not a device account. Nothing appears when the email matches a device account. Otherwise
     * a change-password toggle appears, or the open change form if changingPassword is set.
     */
    @Override
    protected final void displayProfile(final UserProfile profile) {
        progressButton.setVisibility(View.GONE);
        progressButton.hideProgress();
        profileBody.setVisibility(View.VISIBLE);
        findViewById(R.id.save_button).setVisibility(View.VISIBLE);
        if (profile != null) {
            final String nickname = profile.nickname;
            final NicknameEditor nicknameEditor = findViewById(R.id.nickname);
            if (Formatter.isNotEmpty(nickname)) {
                // A stored nickname is shown read-only and marked valid and not taken. onSave and
                // onBackPressed rely on the disabled editor to skip nickname confirmation.
                nicknameEditor.watcher.enabled = false;
                nicknameEditor.nickEditor.setText(nickname);
                nicknameEditor.setTitle(R.string.your_nick);
                nicknameEditor.nickEditor.setEnabled(false);
                nicknameEditor.setNickProposals(null);
                nicknameEditor.nickChecker.setVisibility(View.GONE);
                nicknameEditor.nickValid = true;
                nicknameEditor.nickTaken = false;
            } else {
                // An empty nickname stays editable, and the editor is given the profile email
                // through setSelectedEmail.
                nicknameEditor.setTitle(R.string.wizard_fill_nick);
                nicknameEditor.nickEditor.setEnabled(true);
                nicknameEditor.nickEditor.setText("");
                nicknameEditor.setSelectedEmail(profile.email);
            }
            showEmail(profile.email);
            final String password = profile.password;
            final String oldPassword = profile.oldPassword;
            final String email = profile.email;
            // emptyPassword is a nullable Boolean; null counts as false.
            boolean isEmpty = profile.emptyPassword != null && profile.emptyPassword;
            final boolean hasAccountEmail = hasAccountEmail(email);
            if (isEmpty && !hasAccountEmail) {
                final EditText passwordField = findViewById(R.id.profilePassword);
                passwordField.setText(password);
                // While the field has focus its error is cleared (0). When focus leaves, the
                // short-password error appears if TextViewChecks.isLongText rejects the text.
                findViewById(R.id.profilePassword).setOnFocusChangeListener((v, hasFocus) -> {
                    boolean validPassword = hasFocus || TextViewChecks.isLongText(passwordField);
                    ((DrawableTextInputLayout) findViewById(R.id.profilePasswordField)).setErrorMessage(
                                    validPassword ? 0 : R.string.password_too_short);
                });
            } else {
                findViewById(R.id.createPasswordLayout).setVisibility(View.GONE);
                // A profile whose email matches a device account gets no password fields at all.
                if (hasAccountEmail) {
                    findViewById(R.id.changePasswordToggle).setVisibility(View.GONE);
                    findViewById(R.id.changePasswordLayout).setVisibility(View.GONE);
                } else {
                    // After recreation with the change form open, the form is shown open again
                    // with the restored values. Focus listeners are not part of the saved state,
                    // so they are attached again here.
                    if (changingPassword) {
                        findViewById(R.id.changePasswordToggle).setVisibility(View.GONE);
                        findViewById(R.id.changePasswordLayout).setVisibility(View.VISIBLE);
                        final EditText oldPasswordField = findViewById(R.id.profileOldPassword);
                        final EditText newPasswordField = findViewById(R.id.profileNewPassword);
                        oldPasswordField.setText(oldPassword);
                        newPasswordField.setText(password);
                        attachPasswordFocusListeners();
                    } else {
                        findViewById(R.id.changePasswordToggle).setVisibility(View.VISIBLE);
                        findViewById(R.id.changePasswordLayout).setVisibility(View.GONE);
                    }
                }
            }

            final Sex sex = profile.sex;
            final Spinner sexSpinner = findViewById(R.id.profileSex);
            // FEMALE maps to position 2, MALE to 1, and any other value or null to 0.
            // readFormIntoProfile applies the reverse mapping.
            if (sex != null) {
                switch (sex) {
                    case FEMALE:
                        sexSpinner.setSelection(2);
                        break;
                    case MALE:
                        sexSpinner.setSelection(1);
                        break;
                    default:
                        sexSpinner.setSelection(0);
                        break;
                }
            } else {
                sexSpinner.setSelection(0);
            }

            final String city = profile.city;
            final EditText cityField = findViewById(R.id.profileCity);
            cityField.setText(city);

            final String phone = profile.phone;
            final EditText phoneNumberField = findViewById(R.id.profilePhone);
            phoneNumberField.setText(phone);

            showMarketingAck(profile.marketingConsent);
        }
    }

    /**
     * Gives the old and new password fields the same focus rule as the create-password field. Used
     * both when restoring the open change form and when the user opens it.
     */
    private void attachPasswordFocusListeners() {
        final EditText oldPasswordField = findViewById(R.id.profileOldPassword);
        final EditText newPasswordField = findViewById(R.id.profileNewPassword);
        oldPasswordField.setOnFocusChangeListener((v, hasFocus) -> {
            boolean validPassword = hasFocus || TextViewChecks.isLongText(oldPasswordField);
            ((DrawableTextInputLayout) findViewById(R.id.profileOldPasswordField)).setErrorMessage(
                            validPassword ? 0 : R.string.password_too_short);
        });
        newPasswordField.setOnFocusChangeListener((v, hasFocus) -> {
            boolean validPassword = hasFocus || TextViewChecks.isLongText(newPasswordField);
            ((DrawableTextInputLayout) findViewById(R.id.profileNewPasswordField)).setErrorMessage(
                            validPassword ? 0 : R.string.password_too_short);
        });
    }

    private boolean hasAccountEmail(final String email) {
        String[] accounts = (PermissionsController.hasPermission(this, Manifest.permission.GET_ACCOUNTS) && AppConfig.accountAccessEnabled)
                        ? AccountHasher.getGoogleAccountNames(this)
                        : null;
        // A null or empty result becomes an empty array, so the loop runs zero times and the
        // method returns false.
        if (accounts == null || accounts.length <= 0)
            accounts = new String[0];

        for (String accountEmail : accounts) {
            if (Formatter.isNotBlank(accountEmail) && accountEmail.equals(email)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        dismissProgress();
        if (this.profile == null) {
            finish();
        } else {
            readFormIntoProfile();
            if (hasUnsavedChanges()) {
                String message = getString(R.string.data_changed);
                hideKeyboard();
                // The dialog is shown only while the activity is resumed; otherwise the back press
                // does nothing.
                if (getResumed()) {
                    new AlertDialogBuilder(this)
                                    .setMessage(message)
                                    .setNegativeButton(R.string.no, (dialog, which) -> finish())
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        // If validation fails, the "yes" choice saves nothing;
                                        // validatePasswords has already shown its message.
                                        if (validatePasswords()) {
                                            if (nicknameEditor.nickEditor.isEnabled()) {
                                                if (Formatter.isEmpty(nicknameEditor.getNickname())) {
                                                    showMessage(getString(R.string.fill_nick));
                                                } else {
                                                    confirmNickname();
                                                }
                                            } else {
                                                submitProfile();
                                            }
                                        }
                                    })
                                    .show();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected final void submitProfile() {
        JobResultListener<UserProfileResponse, UserProfileJob> listener = new JobResultListener<>();
        getJobExecutor().execute(listener, new UserProfileJob(new UserProfileRequest(profile), listener));
        ((ProgressButton) findViewById(R.id.save_button)).showProgress();
    }

    @Override
    protected final void onReset() {
        ((ProgressButton) findViewById(R.id.save_button)).hideProgress();
    }

    @Override
    protected final void readFormIntoProfile() {
        dismissProgress();
        if (profile == null) {
            return;
        }
        String nickname = ((NicknameEditor) findViewById(R.id.nickname)).getNickname();
        if (!Formatter.isNotBlank(nickname)) {
            nickname = null;
        }

        String email = ((TextView) findViewById(R.id.profileEmail)).getText().toString();
        if (!Formatter.isNotBlank(email)) {
            email = null;
        }

        String password;
        if (!changingPassword) {
            password = ((TextView) findViewById(R.id.profilePassword)).getText().toString();
        } else {
            password = ((TextView) findViewById(R.id.profileNewPassword)).getText().toString();
        }
        if (!Formatter.isNotBlank(password)) {
            password = null;
        }

        String oldPassword = ((TextView) findViewById(R.id.profileOldPassword)).getText().toString();
        if (!Formatter.isNotBlank(oldPassword)) {
            oldPassword = null;
        }

        final int newSexId = ((Spinner) findViewById(R.id.profileSex)).getSelectedItemPosition();
        Sex newSex = null;
        if (newSexId == 1) {
            newSex = Sex.MALE;
        } else if (newSexId == 2) {
            newSex = Sex.FEMALE;
        }

        CharSequence cityText = ((TextView) findViewById(R.id.profileCity)).getText();
        String city = Formatter.isNotBlank(cityText) ? cityText.toString() : null;

        String phone = ((TextView) findViewById(R.id.profilePhone)).getText().toString();
        if (!Formatter.isNotBlank(phone)) {
            phone = null;
        }

        // personalConsent and emptyPassword have no control in this form, so they are copied from
        // the current profile.
        boolean personalConsent = profile.personalConsent;
        boolean marketingConsent = ((CheckBox) findViewById(R.id.ack_checkbox)).isChecked();
        profile = new UserProfile(nickname, oldPassword, password, email, newSex, city, phone, personalConsent, marketingConsent, profile.emptyPassword);
    }

    @Override
    protected final void fetchRegistration() {
        dismissProgress();
        getJobExecutor().executeFor(new UserProfileJob(), this);
        this.showEmptyState();
    }

    /**
     * Asks the user to confirm profile.nickname, the value just read from the form, because
     * displayProfile locks a nickname once one is stored. "Yes" submits; "no" shows the fill-nick
     * message and leaves the form open.
     */
    final void confirmNickname() {
        String message = getResources().getString(R.string.confirm_nick, profile.nickname);
        new AlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> submitProfile())
                .setNegativeButton(R.string.no, (dialog, which) -> showMessage(getString(R.string.fill_nick)))
                .show();
    }


    public static void start(final Activity from) {
        from.startActivity(new Intent(from, MyProfileActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The form is read first so the bundle holds unsaved edits, which onCreate restores.
        readFormIntoProfile();
        outState.putParcelable("data", DataChunkParcelable.fromBuilder(this.profile));
        outState.putParcelable("extra.original.data", DataChunkParcelable.fromBuilder(this.originalProfile));
        outState.putBoolean("extra.change.password", this.changingPassword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String message, boolean isButton, T h) {
        if (!(h instanceof PasswordReminderJob)) {
            this.showEmptyState();
        }
    }

    public void onRemindPassword(View view) {
        // Does nothing until the context service is available. It reads profile.email, so a
        // profile must already be loaded.
        if (getContextService() != null) {
            getJobExecutor().executeFor(new PasswordReminderJob(getContextService().getClientConfig(), profile.email), this);
            ((ProgressButton) findViewById(R.id.save_button)).showProgress();
        }
    }

    /**
     * Opens the change form. The form unfolds in height from zero while the toggle's height
     * shrinks to 0, both over 100 ms. The toggle is set to GONE when its animation ends or is
     * cancelled. changingPassword is set last, so readFormIntoProfile and validatePasswords switch
     * to the old and new fields.
     */
    public void onChangePassword(View caller) {
        findViewById(R.id.createPasswordLayout).setVisibility(View.GONE);
        findViewById(R.id.changePasswordLayout).setVisibility(View.VISIBLE);
        // X scale stays 1 and Y scale goes from 0 to 1. The Y pivot is at the top of the layout
        // (relative 0), so it unfolds downward.
        ScaleAnimation animation = new ScaleAnimation(1, 1, 0f, 1f, Animation.ABSOLUTE, 1, Animation.RELATIVE_TO_SELF, 0f);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(findViewById(R.id.changePasswordToggle).getHeight(), 0);
        animation.setDuration(100);
        valueAnimator.setDuration(100);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the final full scale once the animation ends.
        animation.setFillAfter(true);
        animation.setFillBefore(false);
        animation.setFillEnabled(true);
        valueAnimator.addUpdateListener(animation1 -> {
            int value = (int) animation1.getAnimatedValue();
            View viewToCollapse = findViewById(R.id.changePasswordToggle);
            ViewGroup.LayoutParams layoutParams = viewToCollapse.getLayoutParams();
            // A view without layout params gets new ones with its current width and the animated
            // height.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(viewToCollapse.getWidth(), value);
            } else {
                layoutParams.height = value;
            }
            viewToCollapse.setLayoutParams(layoutParams);
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.changePasswordToggle).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                findViewById(R.id.changePasswordToggle).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        findViewById(R.id.changePasswordLayout).startAnimation(animation);
        attachPasswordFocusListeners();
        valueAnimator.start();
        changingPassword = true;
    }

    /**
     * If nothing changed and the nickname is locked, the activity just finishes. An editable
     * nickname always goes through confirmation, even when no other field changed, and an empty
     * one only shows the fill-nick message. All other cases submit.
     */
    public void onSave(final View caller) {
        hideKeyboard();
        final NicknameEditor nicknameEditor = findViewById(R.id.nickname);
        if (validatePasswords()) {
            readFormIntoProfile();
            // Example: the user edits only the city while the nickname is locked.
            // hasUnsavedChanges is then true, so the last branch submits the profile.
            if (!hasUnsavedChanges() && !nicknameEditor.nickEditor.isEnabled()) { //---nick cannot be changed unless it was empty
                finish();
            } else if (nicknameEditor.nickEditor.isEnabled()) {
                if (Formatter.isEmpty(nicknameEditor.getNickname())) {
                    showMessage(getString(R.string.fill_nick));
                } else {
                    confirmNickname();
                }
            } else {
                submitProfile();
            }
        }
    }

    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            if (currentFocus instanceof EditText) {
                new SoftKeyboardHelper(this).hideKeyboard((EditText) currentFocus);
            }
        }
    }

    /**
     * Fails when TextViewChecks.isBlankOrLong rejects a required field. The create-password field
     * is required when the server reports no password and the email is not a device account. The
     * old and new fields are required while changingPassword is set.
     */
    final boolean validatePasswords() {
        boolean passwordValidationError = false;
        if ((!hasAccountEmail(profile.email) && profile.emptyPassword != null && profile.emptyPassword && !TextViewChecks.isBlankOrLong(
                        (TextView) findViewById(R.id.profilePassword)))
                        || (changingPassword && !TextViewChecks.isBlankOrLong((TextView) findViewById(R.id.profileOldPassword)))
                        || (changingPassword && !TextViewChecks.isBlankOrLong((TextView) findViewById(R.id.profileNewPassword)))) {
            passwordValidationError = true;
        }

        // Without changingPassword the error on the create-password field is set or cleared. With
        // it, only the first rejected field, old before new, gets the error marker.
        if (!changingPassword) {
            ((DrawableTextInputLayout) findViewById(R.id.profilePasswordField)).setErrorMessage(
                            passwordValidationError ? R.string.password_too_short : 0);
        } else if (!TextViewChecks.isBlankOrLong((TextView) findViewById(R.id.profileOldPassword))) {
            ((DrawableTextInputLayout) findViewById(R.id.profileOldPasswordField)).setErrorMessage(
                            passwordValidationError ? R.string.password_too_short : 0);
        } else if (!TextViewChecks.isBlankOrLong((TextView) findViewById(R.id.profileNewPassword))) {
            ((DrawableTextInputLayout) findViewById(R.id.profileNewPasswordField)).setErrorMessage(
                            passwordValidationError ? R.string.password_too_short : 0);
        }
        if (passwordValidationError) {
            showMessage(getString(R.string.set_password));
            return false;
        }
        return true;
    }

    /**
     * False while either profile is null, so nothing counts as changed before a load. Otherwise
     * the result rests on UserProfile.equals.
     */
    private boolean hasUnsavedChanges() {
        return profile != null && originalProfile != null && !originalProfile.equals(profile);
    }
}
