/*
 * Runs as a scheduled job that starts the simple protector when the device is roaming, then
 * decides whether to fetch fresh config. A first run only stores a random delay and a start
 * timestamp. Later runs load config once that delay has passed since the timestamp, giving the
 * loader a listener that holds the job parameters and this service as callback. Returning true
 * keeps the job open while the load runs; the other paths finish the job at once.
 */
package com.welrira.roamingprotector.light;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.welrira.j.platform.AndroidEnvironment;
import com.welrira.j.platform.JavaSystemClock;
import com.welrira.j.platform.api.EnvironmentApi;
import com.welrira.roamingprotector.light.config.ConfigDependencies;
import com.welrira.roamingprotector.light.config.ConfigFetcher;
import com.welrira.roamingprotector.light.config.ConfigJob;
import com.welrira.roamingprotector.light.config.ConfigJobListener;
import com.welrira.roamingprotector.light.config.ConfigLoader;
import com.welrira.roamingprotector.light.config.DefaultUrlSource;
import com.welrira.roamingprotector.light.config.JobCallback;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.simple.SimpleRoamingProtectorService;
import com.welrira.roamingprotector.light.util.NotificationHelper;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RoamingProtectorJobService extends JobService implements JobCallback {
    /**
     * Supplies the shared TrafficStore instance for the given environment.
     */
    DescriptorFactory descriptorFactory = new DescriptorFactory() {
        @Override
        public final TrafficStore create(EnvironmentApi environmentApi) {
            return TrafficStore.getInstance(environmentApi);
        }
    };

    /**
     * onStartJob reads its store source, environment, clock, random generator, config job and
     * callback from this object.
     */
    ConfigDependencies jobChecker = new ConfigDependencies(this, descriptorFactory, new AndroidEnvironment(this), new JavaSystemClock(), new ConfigJob());

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        NetworkInterface currentNetwork = NotificationHelper.getNetworkInterface(this);
        if (currentNetwork != null && currentNetwork.isRoaming()) {
            SimpleRoamingProtectorService.start(this);
        }

        ConfigDependencies configDependencies = this.jobChecker;
        TrafficStore trafficStore = configDependencies.trafficSource.create(configDependencies.prefs);

        long now = configDependencies.httpSource.currentTimeMillis();
        // The delay is kept in seconds and the timestamp in milliseconds. A missing timestamp
        // reads as 0 and marks the first run.
        long expirationDelay = trafficStore.moreArchivePrefs.getLong("expiration.delay.time", 0);
        long lastTimestamp = trafficStore.moreArchivePrefs.getLong("last.timestamp", 0);
        if (lastTimestamp == 0) {
            // A random delay from 0 to 86399 seconds.
            trafficStore.setExpirationDelay(configDependencies.random.nextInt(3600 * 24));
            trafficStore.setLastTimestamp(now);
        } else {
            Object[] delayArgs = {Long.valueOf(1000 * expirationDelay), Long.valueOf(now - lastTimestamp)};
            // Example: a delay of 600 becomes 600000 ms, and 700000 ms since the timestamp exceeds
            // it, so config is loaded.
            if (now - lastTimestamp > expirationDelay * 1000) {
                ConfigJob configJob = configDependencies.job;

                new ConfigLoader(new ConfigJobListener(configJob, trafficStore, now, configDependencies.callback, jobParameters),
                        new ConfigFetcher(), new DefaultUrlSource(this)).execute();
                // true tells the system that work continues after this method returns.
                return true;
            }
        }
        configDependencies.callback.onJobFinished(jobParameters);
        
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        //called when system forces Service stop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobFinished(jobParameters, false);
        }
        // false asks the system not to reschedule the stopped job.
        return false;
    }

    @Override
    public final void onJobFinished(JobParameters jobParameters) {
        super.jobFinished(jobParameters, false);
    }
}
