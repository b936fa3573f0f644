/*
 * Schedules the same widget work through JobScheduler on API 26 and later. schedule() registers
 * periodic 15-minute jobs for LocationJobService and SyncJobService. runNow() adds one-shot jobs
 * that force a location refresh and run a sync no sooner than 5 seconds later.
 */
package com.welrira.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.welrira.o.sync.SyncJobService;

@TargetApi(value = 26)
final class JobServiceScheduler extends WidgetScheduler {
    @Override
    public final void schedule() {
        JobScheduler jobScheduler = ((JobScheduler)this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE));

        JobInfo locationJob = new JobInfo.Builder(257, new ComponentName(this.context, LocationJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES).build();

        // Scheduling with a job ID already in use replaces that job, so repeated schedule() calls
        // keep one periodic job per ID.
        jobScheduler.schedule(locationJob);

        JobInfo syncJob = new JobInfo.Builder(258, new ComponentName(this.context, SyncJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES).build();

        jobScheduler.schedule(syncJob);
    }

    @Override
    public final void runNow() {
        JobScheduler jobScheduler = (JobScheduler)this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Bundle extras = new Bundle();
        extras.putBoolean("clear.cache", true);
        // IDs 513 and 514 differ from the periodic 257 and 258, so these one-shot jobs do not
        // replace the periodic ones. The clear.cache extra makes LocationJobService request a fix
        // even with the screen off.
        JobInfo immediateLocationJob = new JobInfo.Builder(513, new ComponentName(this.context, LocationJobService.class))
                .setTransientExtras(extras)
                .setRequiredNetworkType(1).build();
        jobScheduler.schedule(immediateLocationJob);

        // The 5000 ms minimum latency only sets the earliest start, and the job may run later.
        JobInfo delayedSyncJob = new JobInfo.Builder(514, new ComponentName(this.context, SyncJobService.class))
                .setMinimumLatency(5000L).build();

        jobScheduler.schedule(delayedSyncJob);
    }
}
