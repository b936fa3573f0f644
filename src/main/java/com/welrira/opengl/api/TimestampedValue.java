/*
 * A double value paired with a long timestamp.
 */
package com.welrira.opengl.api;

public interface TimestampedValue {
    double getValue();
    long getTimestamp();
}
