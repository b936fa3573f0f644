/*
 * Keeps section-entry snapshots keyed by warning id and drops them once they grow old. The
 * constructor loads stored snapshots from settings, skipping expired ones, then starts a single
 * background thread. That thread sweeps the map every two minutes, the first time two minutes
 * after construction. The sweep and getGateway both lock on the instance.
 */
package com.welrira.ui.location;

import android.support.v4.util.LongSparseArray;

import com.welrira.services.navigation.SectionEntrySnapshot;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GatewayCache {
    /**
     * 1,200,000 ms is 20 minutes.
     */
    public static long timeoutMillis = 1200000L;

    public final DefaultSettingsStore settings;

    public LongSparseArray<SectionEntrySnapshot> gateways = new LongSparseArray<>();

    public ScheduledExecutorService cleaner = Executors.newSingleThreadScheduledExecutor();

    public GatewayCache(DefaultSettingsStore settings) {
        this.settings = settings;
        loadGateways();
        cleaner.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                synchronized (GatewayCache.this) {
                // backwards, so that removing an entry does not skip the next one
                for (int i = gateways.size() - 1; i >= 0; i--) {
                    long id = gateways.keyAt(i);
                    SectionEntrySnapshot snapshot = gateways.get(id);
                    // The sweep uses a limit 5 s shorter than loading does, so entries older than
                    // 1,195,000 ms are removed.
                    if (snapshot != null && now - snapshot.timestamp > timeoutMillis - 5000L) {
                        gateways.removeAt(i);
                    }
                }
                }
            }
        }, 2, 2, TimeUnit.MINUTES);
    }

    public final SectionEntrySnapshot getGateway(long id) {
        synchronized (this) {
            return gateways.get(id);
        }
    }

    private void loadGateways() {
        final String[] stored = settings.getStringArray(RegistryKeys.SECTION_CONTROL_GATEWAYS);
        for (String serialized : stored) {
            final SectionEntrySnapshot snapshot = SectionEntrySnapshot.fromJson(serialized);
            // Snapshots that fail to parse, or are more than timeoutMillis old, are skipped. A
            // later snapshot with the same warningId replaces an earlier one.
            if (snapshot != null && System.currentTimeMillis() - snapshot.timestamp <= timeoutMillis) {
                gateways.put(snapshot.warningId, snapshot);
            }
        }
    }
}
