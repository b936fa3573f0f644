/*
 * Traffic record for one app, identified by package name and uid. It creates one InterfaceTraffic
 * for every NetworkInterface value up front, so a lookup by any non-null interface finds an entry.
 * readCounter reads a single number from a file under /proc/uid_stat/<uid> and returns -1 when
 * that number can't be had, which is the same unreadable marker that InterfaceTraffic.update
 * skips. getAllBytes adds up the totals for home, roaming and WiFi and leaves out UNKNOWN.
 * getRoamBytes uses the interface that RoamingSettings treats as roaming.
 */
package com.welrira.roamingprotector.light.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.roamingprotector.light.util.RoamingSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class UidTraffic {
    public final UidDescriptor descriptor;
    public final Map<NetworkInterface, InterfaceTraffic> countersByInterface;
    public InterfaceTraffic currentCounters;
    public NetworkInterface currentInterface;
    public InterfaceTraffic.Counters totals = new InterfaceTraffic.Counters();
    public long lastTotal = 0;

    public UidTraffic(String pkg, int uid) {
        this.descriptor = new UidDescriptor(pkg, uid);
        this.countersByInterface = new HashMap<NetworkInterface, InterfaceTraffic>(3);
        for (NetworkInterface nif : NetworkInterface.values())
            countersByInterface.put(nif, new InterfaceTraffic(nif));
    }

    public final File getStatsDir() {
        return new File("/proc/uid_stat/" + this.descriptor.uid);
    }

    // returns -1 if the counter file is missing or unreadable
    public final long readCounter(String name) {
        // Stays -1 when the file is absent or empty, when reading fails, or when its first line is
        // not a number.
        long count = -1;

        try {
            File countFile = new File(getStatsDir(), name);
            if (countFile.exists()) {
                BufferedReader countReader = new BufferedReader(new FileReader(
                        countFile));
                // Only the first line is read, and the reader is closed before that line is
                // parsed.
                String line = countReader.readLine();
                countReader.close();
                if (line != null)
                    count = Long.parseLong(line);
            }
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return count;
    }

    public final InterfaceTraffic getCounters(NetworkInterface nif) {
        // A null interface, for example from getNetworkInterface when there is no active network,
        // returns null instead of doing a map lookup.
        return nif == null ? null : countersByInterface.get(nif);
    }

    public final long getAllBytes() {
        return countersByInterface.get(NetworkInterface.MOBILE_HOME).getTotalBytes()
                + countersByInterface.get(NetworkInterface.MOBILE_ROAM).getTotalBytes()
                + countersByInterface.get(NetworkInterface.WIFI).getTotalBytes();
    }

    public final long getRoamBytes() {
        return countersByInterface.get(RoamingSettings.getRoamInterface()).getTotalBytes();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        UidTraffic other = (UidTraffic) obj;
        // Equality compares only the package name and uid and ignores all traffic counters.
        if (this.descriptor.packageName.equals(other.descriptor.packageName)
                && this.descriptor.uid == other.descriptor.uid)
            return true;
        else
            return false;
    }

    @Override
    public final String toString() {
        return this.descriptor.toString();
    }

}
