/*
 * A tile download job whose requests come from MapStore.createRequest(), so each step fetches
 * whatever tiles the store has pending.
 */
package com.welrira.services.map;

import com.welrira.net.protocol.request.MapTilesRequest;

final class RefreshJob extends DiskTileCache.TileDownloadJob {

    final MapStore store;

    RefreshJob(MapStore store, DiskTileCache loader, MapChunkListener listener) {
        // TileDownloadJob is an inner class of DiskTileCache, so the loader is given as its
        // enclosing instance.
        loader.super(listener);
        this.store = store;
    }

    @Override
    protected final MapTilesRequest createRequest() {
        return store.createRequest();
    }
}
