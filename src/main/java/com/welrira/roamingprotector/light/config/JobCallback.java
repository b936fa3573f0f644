/*
 * Notified with the job's parameters once a config job has finished.
 */
package com.welrira.roamingprotector.light.config;

import android.app.job.JobParameters;

public interface JobCallback {

    void onJobFinished(JobParameters jobParameters);

}
