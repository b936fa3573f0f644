/*
 * Produces a TrafficSnapshot of current byte counters.
 */
package com.welrira.roamingprotector.light.traffic;

public interface TrafficSource {
    TrafficSnapshot snapshot();
}
