/*
 * Gives access to the core services model, the location source and a job executor.
 */
package com.welrira.services.core;

import com.welrira.services.location.LocationSource;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

public interface ServiceHost {
    CoreServices getPrimaryModel();

    LocationSource getLocationSource();

    JobExecutor getViewUtils();
}
