/*
 * Hosts one form chosen by intent extras. createIntent stores the form type name and title
 * resource, and onCreate maps the name to a FormType, builds the matching FormUI, and finishes at
 * once when there is none. Pressing send asks the form for a job, runs it through the activity's
 * job executor with the form as client, and locks the form until FormListener reports back.
 * Success re-enables the form and closes the screen when a message is returned; failure re-enables
 * it and shows the error. Pause, service binding, activity results and state saving are passed on
 * to the form.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.services.context.ContextService;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.view.ProgressButton;
import com.welrira.view.ScreenTitle;

public class FormActivity extends BaseActivity implements FormUI.FormListener {

    private FormUI<?, ?> formUi;
    private ProgressButton sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra throws. An unknown or null name instead becomes NONE and leads to
        // finish() below.
        if (!getIntent().hasExtra("extra.form.type.name")) {
            throw new IllegalStateException("FormActivity needs specific form class name extra added to its starting intent");
        }

        String formTypeName = getIntent().getStringExtra("extra.form.type.name");
        FormUI.FormType formType = FormUI.FormType.fromName(formTypeName);
        FormUI<?, ?> tempFormUi = null;
        // Only POI yields a form; NONE leaves tempFormUi null.
        switch (formType) {
            case POI :
                tempFormUi = new PoiReportForm(this);
                break;
        }
        formUi = tempFormUi;

        if (formUi == null) {
            finish();
        }
        else {
            setContentView(formUi.getLayoutId());
            formUi.setListener(this);
            formUi.initViews();

            // An absent title extra gives 0.
            int formTitle = getIntent().getIntExtra("extra.form.title", 0);
            ((ScreenTitle) findViewById(R.id.form_title)).setCaption(formTitle);

            sendButton = (ProgressButton) findViewById(R.id.sendButton);
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FormUI<?, ?> ui = formUi;
                    JobExecutor executor = FormActivity.this.getJobExecutor();
                    CancelableJob job = ui.buildJob();
                    boolean started;
                    // A null job or a missing executor leaves the form enabled with no progress
                    // shown. Only a started job locks the inputs until onSuccess or onFailure
                    // re-enables them.
                    if (job != null && executor != null) {
                        executor.executeFor(job, ui);
                        started = true;
                    }
                    else {
                        started = false;
                    }
                    if (started) {
                        setFormEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (formUi != null) {
            formUi.onPause();
        }
    }

    /**
     * Toggles the whole subtree under poi_mistake_report_root plus the send button, and shows or
     * hides the button's progress indicator to match.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            enableViewTree(findViewById(R.id.poi_mistake_report_root));
            enableViewTree(sendButton);
            sendButton.hideProgress();
        }
        else {
            disableViewTree(findViewById(R.id.poi_mistake_report_root));
            disableViewTree(sendButton);
            sendButton.showProgress();
        }
    }

    @Override
    protected void onServiceBound(boolean fresh, ContextService service) {
        super.onServiceBound(fresh, service);
        formUi.onServiceReady(service);
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        // The form sees the result first; the base activity handles it only when the form returns
        // false.
        if (!formUi.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    /**
     * Recurses depth first, disabling children before their parent; a plain View is simply
     * disabled.
     */
    private void disableViewTree(View vg) {
        if (vg instanceof ViewGroup) {
            ViewGroup vgrp = (ViewGroup) vg;
            for (int i = 0; i < vgrp.getChildCount(); i++) {
                disableViewTree(vgrp.getChildAt(i));
            }
        }

        vg.setEnabled(false);
    }

    private void enableViewTree(View vg) {
        if (vg instanceof ViewGroup) {
            ViewGroup vgrp = (ViewGroup) vg;
            for (int i = 0; i < vgrp.getChildCount(); i++) {
                enableViewTree(vgrp.getChildAt(i));
            }
        }

        vg.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The form writes its entries into outState before the superclass saves, so both end up in
        // the same bundle.
        super.onSaveInstanceState(formUi.saveState(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        formUi.restoreState(savedInstanceState);
    }

    public static Intent createIntent(Activity activity, int formTitle, String formType) {
        Intent intent = new Intent(activity, FormActivity.class);
        intent.putExtra("extra.form.type.name", formType);
        intent.putExtra("extra.form.title", formTitle);
        return intent;
    }

    @Override
    public final void onSuccess(Object message) {
        setFormEnabled(true);
        // A null message re-enables the form but keeps the screen open.
        if (message != null) {
            finish();
        }
    }

    @Override
    public final void onFailure(JobException error) {
        setFormEnabled(true);
        ErrorResponseHandler.showError(error, this, false);
    }
}
