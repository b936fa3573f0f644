/*
 * Job listener tied to a Context: success is ignored by default, and failure is passed to
 * ErrorResponseHandler.showError with this wrapper as the context. The reportErrors flag is false
 * unless it is set through the two-argument constructor, and it is passed on unchanged; subclasses
 * override onSuccess to act on a finished job.
 */
package com.welrira.ui.activity.core;

import android.content.Context;
import android.content.ContextWrapper;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.utils.jobdialogs.JobListener;

public abstract class JobCallback<V, T extends CancelableJob<V>> extends ContextWrapper implements JobListener<V, T> {

    private final boolean reportErrors;

    public JobCallback(Context baseContext) {
        this(baseContext, false);
    }

    public JobCallback(Context baseContext, boolean reportErrors) {
        super(baseContext);
        this.reportErrors = reportErrors;
    }

    @Override
    public void onSuccess(T job) {
    }

    @Override
    public void onFailure(T job, JobException exception) {
        ErrorResponseHandler.showError(exception, this, this.reportErrors);
    }
}
