/*
 * Holds, without calling any of them, the callback, descriptor factory, environment, clock and job
 * that a config run needs, plus a Random created with each holder.
 */
package com.welrira.roamingprotector.light.config;

import com.welrira.j.platform.api.ClockApi;
import com.welrira.j.platform.api.EnvironmentApi;
import com.welrira.roamingprotector.light.DescriptorFactory;

import java.util.Random;

public final class ConfigDependencies {

    /**
     * Seeded by the default Random constructor, not from any of the dependencies.
     */
    public final Random random = new Random();

    public final JobCallback callback;
    public final DescriptorFactory trafficSource;
    public final EnvironmentApi prefs;
    public final ClockApi httpSource;
    public final ConfigJob job;

    public ConfigDependencies(
            JobCallback callback,
            DescriptorFactory trafficSource,
            EnvironmentApi prefs,
            ClockApi httpSource,
            ConfigJob job) {
        this.callback = callback;
        this.prefs = prefs;
        this.httpSource = httpSource;
        this.job = job;
        this.trafficSource = trafficSource;
    }
}
