/*
 * Wraps a route job listener so that each terminal callback (result, failure or success) removes
 * the job from the tracked set and calls BaseLightManager.sendPermanentOff before forwarding to
 * the delegate.
 */
package com.welrira.services.map;

import android.content.Context;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.light.BaseLightManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.utils.jobdialogs.DelegatingJobListener;
import com.welrira.ui.utils.jobdialogs.JobListener;

import java.util.HashSet;
import java.util.Set;

public final class RouteJobTracker extends DelegatingJobListener {
    /**
     * No method in this class adds to this set; the three callbacks only remove from it.
     */
    final Set<CancelableJob<RouteDefinition>> jobs;
    final Context context;
    CancelableJob<RouteDefinition> currentJob;
    boolean paused;

    public RouteJobTracker(final Context context, final JobListener<RouteDefinition, CancelableJob<RouteDefinition>> delegate) {
        super(delegate);
        this.context = context;
        jobs = new HashSet<CancelableJob<RouteDefinition>>();
    }

    @Override
    public void onResult(CancelableJob job, Object result) {
        // Removal comes first, so the delegate runs after the finished job has left the set.
        jobs.remove(job);
        BaseLightManager.sendPermanentOff(context, 16);

        super.onResult(job, result);
    }

    @Override
    public void onFailure(CancelableJob job, JobException exception) {
        jobs.remove(job);
        BaseLightManager.sendPermanentOff(context, 16);

        super.onFailure(job, exception);
    }

    @Override
    public void onSuccess(CancelableJob job) {
        jobs.remove(job);
        BaseLightManager.sendPermanentOff(context, 16);

        super.onSuccess(job);
    }
}
