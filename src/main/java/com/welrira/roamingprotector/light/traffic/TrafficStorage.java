/*
 * Keyed persistence for JsonSerializable values; load takes the class to rebuild and a default to
 * fall back on.
 */
package com.welrira.roamingprotector.light.traffic;

import android.annotation.SuppressLint;

public interface TrafficStorage {
    JsonSerializable load(String key, Class classType, JsonSerializable def);

    @SuppressLint("ApplySharedPref")
    void save(String key, JsonSerializable value);
}
