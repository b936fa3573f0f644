/*
 * Job that runs a CacheLoadTask over the pending widget routes and tells the scheduler when the
 * task finishes.
 */
package com.welrira.o.sync;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

@TargetApi(26)
public class SyncJobService extends JobService {
    private CacheLoadTask pendingTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        pendingTask = new CacheLoadTask(this)
        {
            @Override
            protected final void onFinished() {
                // False means a completed load needs no reschedule.
                SyncJobService.this.jobFinished(params, false);
            }
        };
        // If a task is still running, this run ends but asks to be rescheduled.
        if (!pendingTask.getRunning())
            pendingTask.execute(WidgetRouteCacheStore.loadPendingRoutes(SyncJobService.this));
        else
            jobFinished(params, true);

        // True tells the scheduler the work goes on after return until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }

        // True asks the scheduler to reschedule the cancelled job.
        return true;
    }
}
