/*
 * Keeps per-uid traffic records and config-driven settings in three SharedPreferences files,
 * reached through one lazily built shared instance. saveUid serializes a UidTraffic into a Base64
 * binary record keyed by its uid, and readEntry parses such a record back, optionally checking
 * that the uid still maps to the stored package. A record that fails that check is moved by
 * archiveUid into the archive file under its package name. The limit, delay, timestamp and counter
 * setters all write the third file with commit, so each returns only after the write has finished.
 */
package com.welrira.roamingprotector.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.j.platform.AndroidEnvironment;
import com.welrira.j.platform.api.EnvironmentApi;
import com.welrira.roamingprotector.light.data.InterfaceTraffic;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.roamingprotector.light.util.NotificationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TrafficStore {

    private static TrafficStore instance;
    private static Object lock = new Object();

    final SharedPreferences uidPrefs;
    final SharedPreferences archivePrefs;
    public final SharedPreferences moreArchivePrefs;

    public static TrafficStore from(Context context) {
        return getInstance(new AndroidEnvironment(context));
    }

    /**
     * Checks once without the lock and again inside it, so concurrent first calls build only one
     * instance; whichever dependencies arrive first decide the preference files, and later
     * arguments are ignored.
     */
    public static TrafficStore getInstance(EnvironmentApi dependencies) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new TrafficStore(dependencies);
            }
        }
        return instance;
    }

    private TrafficStore(EnvironmentApi dependencies) {
        this.uidPrefs = dependencies.getSharedPreferences("prefs.uids");
        this.archivePrefs = dependencies.getSharedPreferences("prefs.archive");
        this.moreArchivePrefs = dependencies.getSharedPreferences("more.prefs.archive");
    }

    /**
     * Parses a record written by serialize: int uid, UTF package name, int entry count, then for
     * each entry an interface name and an "rx|tx|rxExtra|txExtra" string, and finally a long
     * lastTotal. A non-null uid argument replaces the stored uid in the result. Returns null when
     * any read fails or the purge check rejects the record.
     */
    final UidTraffic readEntry(String s, PackageManager pm, Integer uid, boolean purge) {
        DataInputStream dis = new DataInputStream(new Base64InputStream(new ByteArrayInputStream(s.getBytes()), 0));
        UidTraffic ut = null;
        try {
            final int uidId = dis.readInt();
            final String uidName = dis.readUTF();
            // With purge set, the package manager's current name for the stored uid must equal the
            // stored name; otherwise the record is archived and dropped.
            if (purge) {
                String name = pm.getNameForUid(uidId);
                if (!uidName.equals(name)) {
                    // the uid no longer belongs to the stored package: archive the stale entry
                    archiveUid(uidId, pm);
                    // Caught below, so the caller gets null for a rejected record.
                    throw new IOException();
                }
            }
            ut = new UidTraffic(uidName, uid == null ? uidId : uid);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                try {
                    // valueOf rejects a name that is not in the enum, which lands in the catch
                    // below.
                    NetworkInterface ni = NetworkInterface.valueOf(dis.readUTF());
                    InterfaceTraffic npt = ut.getCounters(ni);
                    String[] counters = NotificationHelper.tokenize(dis.readUTF(), "|");
                    npt.totals.rxMain = Long.parseLong(counters[0]);
                    npt.totals.txMain = Long.parseLong(counters[1]);
                    npt.totals.rxExtra = Long.parseLong(counters[2]);
                    npt.totals.txExtra = Long.parseLong(counters[3]);
                } catch (IllegalArgumentException e) {
                    // Skips that entry's counter string, so the next read starts at the next
                    // interface name.
                    dis.readUTF();
                }
            }
            ut.lastTotal = dis.readLong();
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
            ut = null;
        } finally {
            // A failure to close discards the parsed result and returns null.
            try {
                dis.close();
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
                return null;
            }
        }
        return ut;
    }

    public final void saveCounters(long g, long nc, long ns, long ts) {
        moreArchivePrefs.edit()
                .putLong("mobile", g)
                .putLong("supervised", nc)
                .putLong("supervised.safe", ns)
                .putLong("last", ts)
                .commit();
    }

    public final void saveUid(UidTraffic ut) {
        String serialized = serialize(ut);
        // The key is the uid in decimal, so uid 10057 is stored under "10057"; nothing is written
        // when serialization failed.
        if (serialized != null) uidPrefs.edit().putString(ut.descriptor.uid + "", serialized).commit();
    }

    static String serialize(UidTraffic ut) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(new Base64OutputStream(baos, 0));
        String serialized = null;
        try {
            dos.writeInt(ut.descriptor.uid);
            dos.writeUTF(ut.descriptor.packageName);
            NetworkInterface[] nis = NetworkInterface.values();
            dos.writeInt(nis.length);
            for (NetworkInterface ni : nis) {
                dos.writeUTF(ni.name());
                InterfaceTraffic nptx = ut.getCounters(ni);
                dos.writeUTF(nptx.totals.rxMain + "|" + nptx.totals.txMain + "|" + nptx.totals.rxExtra + "|" + nptx.totals.txExtra);
            }
            dos.writeLong(ut.lastTotal);
            // Closing flushes the Base64 encoder's final block into baos before it is turned into
            // a string.
            dos.close();
            serialized = baos.toString();
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return serialized;
    }

    /**
     * Reads without purge, so it never calls itself. The archive key is the package name, which
     * replaces any earlier archive for that package, and the uid entry is removed even when
     * parsing fails.
     */
    public final void archiveUid(int uid, PackageManager packageManager) {
        String json = uidPrefs.getString(String.valueOf(uid), null);
        if (json != null) {
            UidTraffic ut = readEntry(json, packageManager, null, false);
            if (ut != null) archivePrefs.edit().putString(ut.descriptor.packageName, json).commit();
            uidPrefs.edit().remove(String.valueOf(uid)).commit();
        }
    }

    public final long getBigDataLimit() {
        // 10 MiB
        return moreArchivePrefs.getLong("big.data.limit", 10485760L);
    }

    public final void setBigDataLimit(long l) {
        moreArchivePrefs.edit().putLong("big.data.limit", l).commit();
    }

    public final void setExpirationDelay(long l) {
        moreArchivePrefs.edit().putLong("expiration.delay.time", l).commit();
    }

    public final void setLastTimestamp(long l) {
        moreArchivePrefs.edit().putLong("last.timestamp", l).commit();
    }

}
