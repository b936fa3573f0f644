/*
 * Read access to a pair of received and transmitted byte counts.
 */
package com.welrira.roamingprotector.light.traffic;

public interface TrafficCounters {
    long getRxBytes(); // received

    long getTxBytes(); // transmitted
}
