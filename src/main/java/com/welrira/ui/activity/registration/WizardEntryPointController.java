/*
 * Drives the regulations load for a host screen it reaches only through WizardEntryPointCallbacks.
 * showRegulations starts an EulaJob on the host's job executor, and the executor then asks this
 * object for a listener through getListener. That listener either shows EulaDialog or hides the
 * progress and reports the error. One loading flag, shared by the tap, the back key and every job
 * outcome, keeps a single request in flight and is cleared on each outcome.
 */
package com.welrira.ui.activity.registration;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.EulaJob;
import com.welrira.net.protocol.errors.EulaResponse;
import com.welrira.services.core.CoreService;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.activity.dialogs.EulaDialog;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;

/**
 * Runs the regulations step of the registration wizard: it loads the regulations from the server
 * and shows them in a dialog. The host screen hears the dialog's button through its
 * RegulatoryHelper.EulaListener.
 */
public final class WizardEntryPointController implements JobClient {

    /**
     * Everything the controller needs from its host. A null from getContextService or
     * getJobExecutor makes showRegulations do nothing.
     */
    public interface WizardEntryPointCallbacks {
        Context getContext();

        JobExecutor getJobExecutor();

        FragmentManager getFragmentManager();

        boolean isResumed();

        CoreService getContextService();

        void showProgress();

        void hideProgress();

        void hideContent();
    }

    private final WizardEntryPointCallbacks callbacks;

    /**
     * Set while the regulations are loading, so a second tap does not start another request.
     */
    private boolean loading;

    public WizardEntryPointController(WizardEntryPointCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public final void showRegulations() {
        final CoreService service = callbacks.getContextService();
        final JobExecutor executor = callbacks.getJobExecutor();
        // The request needs the bound service; before binding the tap does nothing.
        if (!loading && service != null && executor != null) {
            loading = true;
            // Content is hidden and progress is shown before the job reaches the executor; the
            // progress stays up until one of the listener callbacks runs.
            callbacks.hideContent();
            callbacks.showProgress();
            executor.executeFor(new EulaJob(service.getClientConfig()), this);
        }
    }

    /**
     * Back is swallowed while the regulations are loading.
     */
    public final boolean handleBack() {
        return loading;
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        // Only an EulaJob gets a listener; null is returned for any other job.
        if (job instanceof EulaJob) {
            return (JobListener<V, T>) new JobListener() {
                @Override
                public void onResult(CancelableJob job, Object result) {
                    loading = false;
                    // The dialog is shown only to a resumed host, because a fragment transaction
                    // committed after the host has saved its state throws. In that case, or for
                    // any other result type, the progress is hidden instead and nothing is shown.
                    if (result instanceof EulaResponse && callbacks.isResumed()) {
                        // Progress is not hidden on this path, so it stays behind the dialog.
                        EulaDialog.newInstance(((EulaResponse) result).getEula()).show(callbacks.getFragmentManager(), "eula.dialog");
                    } else {
                        callbacks.hideProgress();
                    }
                }

                @Override
                public void onSuccess(CancelableJob job) {
                    // Cancelled: nothing to show.
                    loading = false;
                    callbacks.hideProgress();
                }

                @Override
                public void onFailure(CancelableJob job, JobException exception) {
                    loading = false;
                    callbacks.hideProgress();
                    // Progress is hidden before the error message is shown.
                    ErrorResponseHandler.showError(exception, callbacks.getContext(), false);
                }
            };
        }
        return null;
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String tag, boolean silent, T job) {
        // A load still running when the screen comes back keeps the progress shown.
        loading = true;
        callbacks.showProgress();
    }
}
