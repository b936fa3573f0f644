/*
 * Reads this application's uid counters, together with the device-wide mobile and total counters,
 * from TrafficStats and wraps them in a TrafficSnapshot.
 */
package com.welrira.roamingprotector.light.traffic;

import android.content.Context;
import android.net.TrafficStats;

public final class UidTrafficSource implements TrafficSource {
    private final int uid;

    public UidTrafficSource(Context context) {
        // The uid under which this application runs, fixed at construction.
        this.uid = context.getApplicationInfo().uid;
    }

    @Override
    public final TrafficSnapshot snapshot() {
        // TrafficStats returns UNSUPPORTED, which is -1, for a counter the device cannot report,
        // and such values pass straight into the counters.
        long uidR = TrafficStats.getUidRxBytes(uid);
        long uidT = TrafficStats.getUidTxBytes(uid);
        long mobileR = TrafficStats.getMobileRxBytes();
        long mobileT = TrafficStats.getMobileTxBytes();
        long totalR = TrafficStats.getTotalRxBytes();
        long totalT = TrafficStats.getTotalTxBytes();

        TrafficCounter uidC = new TrafficCounter(uidR, uidT);
        TrafficCounter mobileC = new TrafficCounter(mobileR, mobileT);
        TrafficCounter totalC = new TrafficCounter(totalR, totalT);

        return new TrafficSnapshot(uidC, mobileC, totalC);
    }
}
