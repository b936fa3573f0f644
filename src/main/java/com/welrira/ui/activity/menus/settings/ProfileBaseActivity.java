/*
 * Base for profile screens that load a user's registration data into a form and submit changes.
 * When the context service binds, it links the agreement checkbox to the stored preference, runs
 * the onServiceReady hook, and fetches the registration if no profile is held yet. Subclasses fill
 * in fetching, display, reading the form and submitting, and use the helpers here to swap between
 * the progress button and the form body. JobResultListener turns the outcome of a save job into
 * UI: a cancel or failure shows an error dialog, a result shows a toast and closes the screen, and
 * every cancel, failure or success ends in onReset.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelListener;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.objects.UserProfile;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ProgressButton;

/**
 * A base class for activities that load and save the user's registration data.
 */
public abstract class ProfileBaseActivity extends BaseActivity implements RegulatoryHelper.ButtonListener {
    /**
     * Checked on every service binding; while it is still null, fetchRegistration runs again.
     */
    protected UserProfile profile;
    // UI
    protected View profileBody;
    protected ProgressButton progressButton;

    /**
     * Hook that JobResultListener calls after a cancel, failure or success. It is empty by
     * default.
     */
    protected void onReset() {
    }

    @Override
    protected void onServiceBound(boolean isInitialized, ContextService contextService) {
        super.onServiceBound(isInitialized, contextService);
        // Throws IllegalStateException before any view is touched if binding arrives off the main
        // thread.
        checkMainThread();

        final MyCtCheckbox myCtAgreement = (MyCtCheckbox) findViewById(R.id.my_ct_checkbox);
        // The checkbox starts from the stored agreement flag and is then registered as a
        // preferences listener; onPause removes the same view again.
        myCtAgreement.setChecked(getPreferences().getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT));
        getPreferences().addListener(myCtAgreement);

        // Runs after the checkbox is wired and before deciding whether to fetch.
        onServiceReady(contextService);

        if (profile == null) {
            fetchRegistration();
        }
    }

    @Override
    protected void onPause() {
        // Looks the checkbox up again so the listener added in onServiceBound is removed before
        // super.onPause runs.
        final MyCtCheckbox myCtAgreement = (MyCtCheckbox) findViewById(R.id.my_ct_checkbox);
        getPreferences().removeListener(myCtAgreement);
        super.onPause();
    }

    protected void onServiceReady(final ContextService contextService) {
    }

    @Override
    public final void onButton(final RegulatoryHelper.Button button) {
        // Only POSITIVE is handled, and it calls notifyMyCtEnabled(false); any other button is
        // ignored.
        switch (button) {
            case POSITIVE:
                notifyMyCtEnabled(false);
                break;
        }
    }

    protected abstract void fetchRegistration();

    protected abstract void displayProfile(final UserProfile registration);

    protected abstract void readFormIntoProfile();

    protected abstract void submitProfile();

    protected final void showError(final String message) {
        // Nothing is shown unless the activity is resumed. OK only dismisses the dialog, while the
        // second button finishes the activity without saving.
        if (getResumed()) {
            new AlertDialogBuilder(this)
                    .setMessage(message)
                    .setNegativeButton(R.string.ok, DismissClickListener.INSTANCE)
                    .setPositiveButton(R.string.close_not_saved, new FinishClickListener(this)).show();
        }
    }

    static final void dismissDialog(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    protected void onLoadFailed() {
        // Stops the spinner and hides the form; the progress button's visibility is left as it
        // was.
        progressButton.hideProgress();
        profileBody.setVisibility(View.GONE);
    }

    protected void showEmptyState() {
        // Makes the progress button visible with its spinner running and hides the form body.
        progressButton.setVisibility(View.VISIBLE);
        progressButton.showProgress();
        profileBody.setVisibility(View.GONE);
    }

    protected final void showEmail(final String email) {
        final EditText emailEdit = (EditText) findViewById(R.id.profileEmail);
        emailEdit.setText(email);
    }

    protected final void showMarketingAck(final boolean checked) {
        final CheckBox ackCB = (CheckBox) findViewById(R.id.ack_checkbox);
        ackCB.setChecked(checked);
    }

    /**
     * Stops the loading spinner; what is shown next is up to the caller.
     */
    protected final void dismissProgress() {
        progressButton.hideProgress();
    }

    protected final void showMessage(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the focus off the edited field, so its pending check runs, and hides the keyboard
     * before the form is read.
     */
    protected final void prepareInput() {
        // getCurrentFocus returns null when nothing has focus; in that case nothing is cleared and
        // the keyboard is not touched.
        final View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
            if (focused instanceof EditText) {
                new SoftKeyboardHelper(this).hideKeyboard((EditText) focused);
            }
        }
    }

    protected static void checkMainThread() {
        final Looper myLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        // Loopers are compared by identity. A background thread with no Looper gets null here,
        // which also fails the check.
        if (myLooper != mainLooper) {
            throw new IllegalStateException("You should call this only in main thread!");
        }
    }

    /**
     * Click handler for a view; it ignores the view and fetches the registration again.
     */
    public void onRefresh(final View unusedView) {
        fetchRegistration();
    }

    /**
     * Listener for a save job whose result type is K. onFailure and onSuccess are final, while
     * onCancel and onResult can be overridden.
     */
    protected class JobResultListener<K, V extends CancelableJob<K>> implements CancelListener, JobListener<K, V> {
        @Override
        public void onCancel() {
            showError(getString(R.string.error_saving_registration_data));
            onReset();
        }

        @Override
        public final void onFailure(final V job, final JobException e) {
            final String errorMessage;
            // A RemoteServiceException describes itself against this activity; any other
            // JobException falls back to the generic save-error text.
            if (e instanceof RemoteServiceException) {
                errorMessage = e.describe(ProfileBaseActivity.this);

            } else {
                errorMessage = getString(R.string.error_saving_registration_data);
            }
            showError(errorMessage);
            onReset();
        }

        @Override
        public void onResult(final V job, final K result) {
            // A successful result shows a short toast and closes the screen; onSuccess runs
            // onReset separately.
            Toast.makeText(ProfileBaseActivity.this, R.string.save_successful, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        @Override
        public final void onSuccess(final V job) {
            onReset();
        }
    }
}
