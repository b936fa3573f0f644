/*
 * Builds a TrafficStore from an EnvironmentApi, so callers can supply the store source.
 */
package com.welrira.roamingprotector.light;

import com.welrira.j.platform.api.EnvironmentApi;

public interface DescriptorFactory {
    TrafficStore create(EnvironmentApi environmentApi);
}
