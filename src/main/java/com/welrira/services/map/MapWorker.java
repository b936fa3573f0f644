/*
 * Runs map and route jobs on a JobExecutor and holds back network jobs while locked. lockType
 * starts as INIT, is cleared by resumePending, and is set again when a job fails with a
 * remote-service or roaming error. While it is set, network route jobs are parked in
 * pendingState.currentJob until resumePending, and network refresh jobs are returned unstarted.
 * Route jobs that do run mark pendingState paused and are tracked there. pendingState has no
 * initializer here, so it must be assigned before runJob or resumePending is called.
 */
package com.welrira.services.map;

import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.exceptions.RoamingException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NetworkJob;
import com.welrira.jobs.TripDownloadJob;
import com.welrira.light.BaseLightManager;
import com.welrira.services.WorkIndicator;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.WorkIndicatorProxy;
import com.welrira.ui.utils.jobdialogs.DelegatingJobListener;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobHost;
import com.welrira.ui.utils.jobdialogs.JobListener;

public final class MapWorker {
    private final JobExecutor jobRunner;
    private WorkIndicator workIndicator;
    ErrorMessageModel model;
    /**
     * Null means unlocked. It is volatile because failure callbacks set it and job submitters read
     * it.
     */
    public volatile LockType lockType;
    public RouteJobTracker pendingState;

    public MapWorker(JobExecutor jobExecutor, WorkIndicatorProxy workIndicatorProxy, ErrorMessageModel errorMessageModel) {
        this.jobRunner = jobExecutor;
        this.lockType = LockType.INIT;
        this.workIndicator = workIndicatorProxy;
        this.model = errorMessageModel;
    }

    public final CancelableJob<Void> submitJob(CancelableJob<Void> cancelableJob, JobListener<Void, CancelableJob<Void>> jobListener) {
        // Returns the job when it was not started, either because it is a network job and the
        // worker is locked or because the executor refused it. Returns null once the executor has
        // accepted it.
        return this.isLocked() && cancelableJob instanceof NetworkJob || !this.jobRunner.executeWithIndicator(new JobErrorHandler(jobListener), cancelableJob, this.workIndicator) ? cancelableJob : null;
    }

    public final void runJob(CancelableJob<RouteDefinition> cancelableJob, String message, JobHost jobHost) {
        // While locked, a network route job is only remembered. A later one replaces an earlier
        // held job, so only the latest runs on resume. Non-network jobs still run.
        if (this.isLocked() && cancelableJob instanceof NetworkJob) {
            RouteJobTracker routeJobTracker = this.pendingState;
            if (cancelableJob instanceof NetworkJob) {
                routeJobTracker.currentJob = cancelableJob;
            }
            return;
        }
        RouteJobTracker routeJobTracker = this.pendingState;
        // Setting paused makes MapManager.isBusy true until a completion or failure clears it.
        // Network jobs are also added to the tracked list.
        routeJobTracker.paused = true;
        if (cancelableJob instanceof NetworkJob) {
            routeJobTracker.jobs.add(cancelableJob);
        }
        BaseLightManager.sendPermanentOn(this.pendingState.context, 16);
        this.jobRunner.executeWithHandler(new JobErrorHandler<RouteDefinition, CancelableJob<RouteDefinition>>(this.pendingState), cancelableJob, this.workIndicator, message, jobHost, 2000L);
    }

    public final void resumePending() {
        // The lock is cleared before rerunning, so runJob executes the held job instead of parking
        // it again.
        this.lockType = null;
        RouteJobTracker routeJobTracker = this.pendingState;
        CancelableJob<RouteDefinition> pendingJob = routeJobTracker.currentJob;
        routeJobTracker.currentJob = null;
        if (pendingJob != null) {
            this.runJob(pendingJob, null, null);
        }
    }

    private boolean isLocked() {
        return this.lockType != null;
    }

    public static enum LockType {
        GENERIC,
        TRIP,
        INIT;
    }

    private final class JobErrorHandler<V, T extends CancelableJob<V>>
    extends DelegatingJobListener<V, T> {
        JobErrorHandler(JobListener<V, T> jobListener) {
            super(jobListener);
        }

        @Override
        public final void onFailure(T t, JobException jobException) {
            MapWorker worker = MapWorker.this;
            // Remote-service and roaming failures lock the worker: TRIP for a trip download and
            // GENERIC for other jobs. Any other failure clears the lock. The error is also
            // published to the message model before the wrapped listener hears of it.
            worker.lockType = jobException instanceof RemoteServiceException || jobException instanceof RoamingException ? (t instanceof TripDownloadJob ? LockType.TRIP : LockType.GENERIC) : null;
            worker.model.setError(jobException);
            super.onFailure(t, jobException);
        }
    }

}
