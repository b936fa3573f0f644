/*
 * Keeps per-resolution results for the current session and a tile-keyed map of renderers. reset
 * clears pending results and advances the session counter. put keeps a result only while its
 * session still equals the counter, so results tagged before the last reset are dropped.
 */
package com.welrira.opengl;

import android.util.SparseArray;

import com.welrira.datamodel.geometry.KeyedCache;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.RouteToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class RequestRegistry<S, T extends BatchRenderer> {
    final AtomicLong counter = new AtomicLong();
    final Map<TileId, T> entries = new LinkedHashMap<TileId, T>();
    /**
     * Only touched inside synchronized methods.
     */
    private final SparseArray<KeyedCache<S>> pending = new SparseArray<KeyedCache<S>>();
    private final RouteToken routeId;

    public RequestRegistry(final RouteToken routeId) {
        this.routeId = routeId;
    }

    public final synchronized void put(long session, byte resolution, KeyedCache<S> value) {
        // results of an outdated session are dropped
        if (counter.get() == session) {
            pending.put(resolution, value);
        }
    }

    synchronized final long reset() {
        pending.clear();
        // Returns the new session number, e.g. 0 becomes 1 on the first reset.
        return counter.incrementAndGet();
    }

    synchronized final KeyedCache<S> get(byte resolution) {
        return pending.get(resolution);
    }

    public final void clear() {
        entries.clear();
    }

    public final void clearAll() {
        for (final T value : entries.values()) {
            // Releases each renderer before clear forgets them.
            value.release();
        }
        clear();
    }
}
