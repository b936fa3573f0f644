/*
 * Finishes a scheduled config job: when loading ends, it stores the received limit and lifetime in
 * TrafficStore, or only a default expiration delay when nothing was loaded. It then stores the
 * timestamp captured at construction, and only after that tells the callback the job is done,
 * passing the saved JobParameters.
 */
package com.welrira.roamingprotector.light.config;

import android.app.job.JobParameters;

import com.welrira.roamingprotector.light.TrafficStore;

public final class ConfigJobListener implements ConfigListener {

    final ConfigJob job;
    final TrafficStore store;
    final long timestamp;
    final JobCallback callback;
    final JobParameters params;

    public ConfigJobListener(
            ConfigJob job,
            TrafficStore store,
            long currentTimeMillis,
            JobCallback callback,
            JobParameters jobParameters) {
        this.job = job;
        this.store = store;
        this.timestamp = currentTimeMillis;
        this.callback = callback;
        this.params = jobParameters;
    }

    @Override
    public final void onConfig(ConfigLimits configLimits) {
        if (configLimits == null) {
            // fallback expiration delay when no config was loaded
            store.setExpirationDelay(86400L);
        } else {
            store.setBigDataLimit(configLimits.limit);
            store.setExpirationDelay(configLimits.lifetime);
        }

        store.setLastTimestamp(timestamp);
        callback.onJobFinished(params);
    }
}
