/*
 * Combines message, route-update and job callbacks into one listener type, and adds a single
 * completion callback.
 */
package com.welrira.services.navigation.api;

import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.MessageListener;
import com.welrira.ui.utils.jobdialogs.JobListener;

public interface NavigationListener extends MessageListener, RouteUpdateListener, JobListener<Void, CancelableJob<Void>> {
    void onCompleted();
}
