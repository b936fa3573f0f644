/*
 * Drives tile downloads for the current route. Settings changes, locations, route updates and job
 * outcomes all end in scheduleLoad, which resubmits the existing job or asks the subclass for the
 * next MapTilesRequest and submits it through the worker. Tiles reported by onMapChunk are
 * remembered so that later batches skip them. Finishing a request clears the outstanding request
 * and the batcher's cached page, so the next call moves on to the next page. Progress is reported
 * as a percent of route parts, both to a callback and as a local broadcast.
 */
package com.welrira.services.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.exceptions.ConnectionException;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSectionIndex;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.utils.IntCallback;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.utils.IntSortedSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class MapDataLoader
extends JobCallbackAdapter
implements CompletionListener, RouteSectionIndex.Callback, SettingsStore.SettingsListener {

    /**
     * Holds the context used to obtain the LocalBroadcastManager for progress broadcasts.
     */
    protected final ContextHolder progressBroadcaster;

    protected final RoamingListener settings;
    /**
     * normalLoader builds jobs for full requests and surroundingLoader builds them for simple
     * ones; scheduleLoad chooses between them.
     */
    protected final TileRequestHandler normalLoader, surroundingLoader;
    protected final MapWorker worker;
    protected final IntCallback progressListener;
    /**
     * Tiles already received. The synchronized wrapper puts add, contains and clear under one
     * lock, and removeLoaded reads it to filter later batches.
     */
    protected final Set<TileId> loadedTiles;
    protected RouteDefinition route;
    protected boolean downloadSurroundings;
    protected Integer heading;

    /**
     * Outstanding request; reset and onFailure set it to null so that a new one can be built.
     */
    protected MapTilesRequest request;
    protected RequestBatcher batcher;
    /**
     * Once set, scheduleLoad resubmits this same job instead of building a request; only
     * clearState sets it back to null.
     */
    protected CancelableJob<Void> job;
    protected Iterator<MapLevel> iterator;
    protected int progress;

    public MapDataLoader(Context context, DefaultSettingsStore settingsStore, RoamingListener settings,
                         MapWorker worker, TileRequestHandler normalLoader, TileRequestHandler surroundingLoader, IntCallback progress) {
        settingsStore.addListener(this);

        this.settings = settings;
        this.progressBroadcaster = new ContextHolder(context);
        this.downloadSurroundings = settingsStore.getBoolean(RegistryKeys.ROUTE_DOWNLOAD_SURROUNDINGS);
        this.worker = worker;
        this.normalLoader = normalLoader;
        this.surroundingLoader = surroundingLoader;
        this.progressListener = progress;
        this.loadedTiles = Collections.synchronizedSet(new HashSet<TileId>());
    }

    @Override
    public final void onChanged(SettingsStore settingsStore, RegistryKey key) {
        // Assumes the concrete DefaultSettingsStore and RegistryKeys types; any other type fails
        // the cast.
        final DefaultSettingsStore source = (DefaultSettingsStore) settingsStore;
        final RegistryKeys settingKey = (RegistryKeys) key;

        if (settingKey == RegistryKeys.ROUTE_DOWNLOAD_SURROUNDINGS) {
            this.downloadSurroundings = source.getBoolean(settingKey);
            scheduleLoad();
        }
    }

    public final void onLocation(TrackedLocation location) {
        if (location.sample != null) {
            // The heading changes only when the fix carries a sample, and otherwise keeps its
            // previous value; every location still triggers a load attempt.
            this.heading = Math.round(location.sample.course);
        }

        scheduleLoad();
    }

    @Override
    public final void onResult(CancelableJob job, Object result) {
        reset();
    }

    public final void updateProgress() {
        if (route != null) {
            final int value = progress;
            final int maximum = route.partCount;
            // Integer percent of route parts: progress 3 of 8 parts gives 300 / 8 = 37. A route
            // with no parts reports 0 instead of dividing by zero.
            this.progressListener.accept(maximum > 0 ? 100 * value / maximum : 0);

            // The raw value and maximum go out as a local broadcast for receivers of the progress
            // action.
            LocalBroadcastManager.getInstance(progressBroadcaster.context)
                    .sendBroadcast(new Intent("com.welrira.services.map.ACTION_PROGRESS_UPDATE")
                            .putExtra("progress.value", value)
                            .putExtra("progress.maximum", maximum));
        } else {
            this.progressListener.accept(0);
        }
    }

    /**
     * Compacts codes in place, keeping the codes whose tile on this layer is not loaded yet, and
     * returns how many remain at the front. For [5,7,9] with 7 loaded, the array becomes [5,9,9]
     * and 2 is returned; entries past that count are stale.
     */
    protected final int removeLoaded(byte layer, int[] codes) {
        int k = 0;
        for (int i = 0; i < codes.length; ++i) {
            int code = codes[i];
            if (!loadedTiles.contains(new TileId(code, layer))) {
                codes[k++] = code;
            }
        }
        return k;
    }

    @Override
    public final void onMapChunk(FullTile chunk) {
        this.loadedTiles.add(chunk.tileId);
    }

    @Override
    public final void onComplete() {
        reset();
    }

    /**
     * Dropping batcher.request makes the next nextRequest call cut a fresh page instead of
     * returning the finished one.
     */
    private void reset() {
        if (this.batcher != null) {
            this.batcher.request = null;
        }

        this.request = null;
        scheduleLoad();
    }

    @Override
    public final void onSuccess(CancelableJob job) {
        super.onSuccess(job);
        reset();
    }

    @Override
    public final void onFailure(CancelableJob job, JobException exception) {
        // A connection failure keeps the batcher's cached request, so the next createRequest gets
        // the same page back and retries it. Any other failure drops that page and moves on.
        if (!(exception instanceof ConnectionException) && this.batcher != null) {
            this.batcher.request = null;
        }

        this.request = null;
        scheduleLoad();
    }

    public final boolean isTileNeeded(TileId id) {
        // Read into a local once, so every check below uses the same route.
        RouteDefinition route = this.route;
        if (route == null) {
            // With no route, every tile counts as needed.
            return true;
        }

        // A tile is needed when any live marker's cache for its level holds its code.
        for (RouteSectionIndex marker : route.getLiveMarkers()) {
            IntSortedSet cache = marker.cacheByType.get(id.level);
            if (cache != null && cache.contains(id.code)) {
                return true;
            }
        }

        return false;
    }

    protected abstract MapTilesRequest createRequest();

    protected abstract Iterator<MapLevel> createIterator(boolean surrounding);

    /**
     * Unlike stop, this also resets the request, job, progress and heading, and reports 0
     * progress.
     */
    public final void clearState() {
        this.progressListener.accept(0);
        this.loadedTiles.clear();
        if (this.route != null) {
            this.route.removeListener(this);
        }
        this.route = null;
        this.request = null;
        this.job = null;
        this.iterator = null;
        this.progress = 0;
        this.heading = null;
    }

    public final void setRoute(RouteDefinition route) {
        clearState();
        this.route = route;
        if (this.route != null) {
            this.route.pendingUpdates.add(this);
            // The iterator is built only for a route; a null route leaves it cleared.
            this.iterator = createIterator(RouteDefinition.isAbroad(route.definition));
        }
        scheduleLoad();
    }

    protected final void scheduleLoad() {
        // Resubmits an existing job. Otherwise it asks the subclass for a request, and null means
        // there is nothing to fetch now.
        if (this.job != null) {
            this.job = this.worker.submitJob(this.job, this);
        } else {
            final MapTilesRequest request = createRequest();
            if (request != null) {
                // Simple requests go to surroundingLoader and all others to normalLoader.
                final TileRequestHandler handler = request.isSimple() ? surroundingLoader : normalLoader;
                this.job = this.worker.submitJob(handler.createJob(request, this), this);
            }
        }
    }

    /**
     * Leaves the job, request, progress and heading as they are, unlike clearState.
     */
    public final void stop() {
        this.loadedTiles.clear();
        if (this.route != null) {
            this.route.removeListener(this);
        }
        this.route = null;
        this.iterator = null;
    }

    @Override
    public final void onChanged() {
        // Builds the iterator only when it is absent, so an update does not restart one in
        // progress; route must be non-null here.
        if (this.iterator == null) {
            this.iterator = createIterator(RouteDefinition.isAbroad(this.route.definition));
        }

        scheduleLoad();
    }

    /**
     * Splits one layer's code list into paged requests and keeps the current page until reset or
     * onFailure clears it.
     */
    protected final class RequestBatcher {

        /**
         * Stored as TRUE or null, never FALSE, and passed unchanged to MapTilesRequest.
         */
        private final Boolean simple;
        private final byte tileLevel;
        private final int[] tileCodes;
        private int offset;
        private int remaining;
        MapTilesRequest request;

        /**
         * Only the first length entries of codes are used, which matches the count returned by
         * removeLoaded.
         */
        RequestBatcher(boolean simple, byte level, int[] codes, int length) {
            this.simple = simple ? Boolean.TRUE : null;
            this.tileLevel = level;
            this.tileCodes = codes;
            this.remaining = length;
        }

        public final MapTilesRequest nextRequest() {
            // Until the page is cleared, the same request comes back, which is what lets a failed
            // page be retried.
            if (this.request != null) {
                return this.request;
            } else if (this.remaining == 0) {
                return null;
            }

            // A page holds up to 64 codes on mobile data and 16 otherwise: 100 codes on mobile
            // data give 64, then 36, then null.
            final int pageSize = Math.min(this.remaining, settings.isMobileDataConnected() ? 64 : 16);
            final int[] pageBuffer = new int[pageSize];
            System.arraycopy(this.tileCodes, this.offset, pageBuffer, 0, pageSize);
            this.offset += pageSize;
            this.remaining -= pageSize;
            return this.request = new MapTilesRequest(pageBuffer, tileLevel, simple);
        }
    }

}
