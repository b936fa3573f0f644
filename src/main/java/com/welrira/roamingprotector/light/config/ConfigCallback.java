/*
 * Receives config limits forwarded by ConfigRunnable, possibly null.
 */
package com.welrira.roamingprotector.light.config;

public interface ConfigCallback {

    void onConfig(ConfigLimits configLimits);

}
