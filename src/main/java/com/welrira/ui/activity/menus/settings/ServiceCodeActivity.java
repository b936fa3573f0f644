/*
 * Lets the user type a service code and submit it as a lookup job, then shows whatever the reply
 * calls for. The accept button is enabled only while the field holds text; pressing it hands the
 * text to a ServiceCodeActions, which runs the job on this screen's executor. The screen registers
 * with the executor once the service is bound and unregisters on pause. Its getListener gives
 * lookup jobs a callback that passes the reply to the actions and refreshes the context
 * controller, and dialog callbacks are forwarded to the same actions object.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.AccountLookupJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.PopupRequest;
import com.welrira.services.context.ContextController;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.AcknowledgeDialog;
import com.welrira.ui.activity.dialogs.ServiceCodeResultDialog;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class ServiceCodeActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener, AcknowledgeDialog.Listener, ServiceCodeActions.ServiceCodeHost, JobClient {
    @Inject
    ContextController contextController;

    private final ServiceCodeActions actions;
    private EditText codeEditText;

    public ServiceCodeActivity() {
        // Built in the constructor, before onCreate, so the actions object holds this screen as
        // both activity and host from the start.
        this.actions = new ServiceCodeActions(this, this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, as Dagger's Android support expects, so
        // contextController is set before any base-class setup runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code_layout);

        final EditText editText = (EditText) findViewById(R.id.service_code);
        this.codeEditText = editText;
        this.codeEditText.addTextChangedListener(this);
        this.codeEditText.setOnFocusChangeListener(this);
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void afterTextChanged(Editable s) {
        updateAcceptButton(s.length());
    }

    /**
     * Rechecks the button on focus changes too, so its state matches the field even before any
     * edit has happened.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        updateAcceptButton(codeEditText.getText().length());
    }

    private void updateAcceptButton(int length) {
        // Example: an empty field, length 0, disables the button; a single character, even a
        // space, enables it.
        findViewById(R.id.accept_button).setEnabled(length > 0);
    }

    protected void onServiceBound(boolean visible, ContextService contextService) {
        super.onServiceBound(visible, contextService);
        // Registers this screen with the executor once the service is bound; onPause undoes it.
        contextService.jobExecutor.resumeFor(this, false);
    }

    protected void onPause() {
        JobExecutor j = this.getJobExecutor();
        // The null check covers a pause that comes before any executor is available.
        if (j != null) {
            j.unregister(this);
        }
        super.onPause();
    }

    public void onAcceptClicked(View v) {
        String serviceCode = this.codeEditText.getText().toString();
        this.actions.submitCode(serviceCode);
    }

    /**
     * Shows no progress of its own.
     */
    public final <V, T extends CancelableJob<V>> void showProgress(final String message, final boolean autoDismiss, final T job) {}

    public final <V, T extends CancelableJob<V>> JobListener getListener(T job) {
        // Only lookup jobs get a listener; any other job gets null.
        return (job instanceof AccountLookupJob) ? new JobCallbackAdapter() {
            public final void onResult(CancelableJob job, Object result) {
                PopupRequest response = (PopupRequest) result;
                actions.handleResponse(response);
                // The controller is refreshed only after a successful lookup, once the reply has
                // been handed on.
                contextController.refresh();
            }

            public final void onFailure(CancelableJob job, JobException exc) {
                // false keeps this screen open after the error dialog, so the user can correct the
                // code and try again.
                actions.showError(exc, false);
            }
        } : null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ServiceCodeActivity.class);
        context.startActivity(intent);
    }

    public final JobExecutor getActiveJobExecutor() {
        return this.getJobExecutor();
    }

    public final ServiceCodeResultDialog.DialogResultListener getResultListener() {
        return this.actions;
    }

    public final void onAccepted() {
        this.actions.onAccepted();
    }

    public final void getHostActivity() {
        this.actions.getHostActivity();
    }

    protected boolean onActivityResultPreService(int requestCode, int resultCode, Intent data) {
        boolean ret;
        switch (requestCode) {
            // Request code 7425 is handled here and never passed to the base class; the screen
            // closes only when the result is RESULT_OK.
            case 7425:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                ret = true;
                break;
            default:
                ret = super.onActivityResultPreService(requestCode, resultCode, data);
        }
        return ret;
    }
}
