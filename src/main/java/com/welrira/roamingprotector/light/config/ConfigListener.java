/*
 * Receives the result of a config load, which may be null.
 */
package com.welrira.roamingprotector.light.config;

public interface ConfigListener {

    void onConfig(ConfigLimits configLimits);

}
