/*
 * Builds tile requests from per-layer sets of pending codes filled by route section indexes.
 * updatePages replaces each layer's pending codes and triggers a load. createRequest then drains
 * one layer at a time into a RequestBatcher and hands out its pages until no layer has codes left.
 * The pages array is guarded by its own monitor because updatePages and createBatcher both change
 * it.
 */
package com.welrira.services.map;

import android.content.Context;
import android.util.SparseArray;

import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.navigation.RouteSectionIndex;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.utils.IntCallback;
import com.welrira.utils.IntSortedSet;

import java.util.Iterator;

public class SegmentMapLoader
extends MapDataLoader {

    private static final String TAG = SegmentMapLoader.class.getSimpleName();
    private final SparseArray<IntSortedSet> pages = new SparseArray<IntSortedSet>();

    public SegmentMapLoader(Context context, DefaultSettingsStore settingsStore, RoamingListener settings,
                            MapWorker worker, TileRequestHandler normalLoader, TileRequestHandler surroundingLoader, IntCallback progress) {
        super(context, settingsStore, settings, worker, normalLoader, surroundingLoader, progress);
    }

    @Override
    protected final MapTilesRequest createRequest() {
        Object[] key = new Object[] { this.route, this.request };
        // No request is produced without a route, or while one is still outstanding.
        if (this.route == null || this.request != null) {
            return null;
        } else if (this.batcher == null) {
            this.batcher = this.createBatcher();
        }

        // When a batcher runs out, the next non-empty layer takes over; the loop ends when
        // createBatcher finds none.
        while (this.batcher != null) {
            if ((this.request = this.batcher.nextRequest()) != null) {
                DebugLog.isEnabled();
                return this.request;
            } else {
                this.batcher = createBatcher();
            }
        }

        return null;
    }

    private RequestBatcher createBatcher() {
        final SparseArray<IntSortedSet> cache = this.pages;
        synchronized (cache) {
            // When data use is not allowed, the batch is simple, which makes scheduleLoad send it
            // to surroundingLoader.
            final boolean simple = !settings.isDataAllowed();
            // SparseArray keys are sorted ascending, so the lowest layer with pending codes is
            // served first.
            for (int i = 0; i < cache.size(); ++i) {
                int layer = cache.keyAt(i);
                final IntSortedSet set = cache.get(layer);
                if (set.values.length <= 0) {
                    continue;
                }
                int[] codes = set.toArray();
                int size = removeLoaded((byte) layer, codes);
                // Emptying the set marks the layer as taken; its codes come back only through
                // updatePages.
                set.values = new int[0];
                return new RequestBatcher(simple, (byte) layer, codes, size);
            }
        }

        return null;
    }

    @Override
    protected final Iterator<MapLevel> createIterator(boolean surrounding) {
        // Ignores the surrounding flag and always iterates the low map levels.
        return MapLevel.lowLevels().iterator();
    }

    public final void updatePages(RouteSectionIndex index) {
        for (Byte layer : index.cacheByType.keySet()) {
            int[] codes = index.indicesOf(layer);
            // A layer with no codes in this index is skipped and keeps the codes it had.
            if (codes.length == 0) {
                continue;
            }

            synchronized (this.pages) {
                IntSortedSet set = this.pages.get(layer);
                if (set == null) {
                    this.pages.put(layer, (set = new IntSortedSet()));
                } else {
                    // Earlier pending codes are dropped, so the newest index replaces them for
                    // this layer.
                    set.values = new int[0];
                }

                for (int i = 0; i < codes.length; ++i) {
                    set.add(codes[i]);
                }
            }
        }

        scheduleLoad();
    }

}
