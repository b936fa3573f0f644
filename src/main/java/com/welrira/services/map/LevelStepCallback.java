/*
 * Counts notifications from a forwarding tile listener. Each notification loads one more tile from
 * disk until limit is reached; then it starts the first download for a level whose host tile set
 * is not empty.
 */
package com.welrira.services.map;

import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.utils.IntSortedSet;

final class LevelStepCallback extends ForwardingListener {
    final TileLoader owner;
    final int limit;
    int count = 0;

    LevelStepCallback(TileLoader owner, MapSegmentListener listener, int limit) {
        super(listener);
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    protected void notifyChanged() {
        // With limit 3, the first two notifications each load a tile, and the third submits a
        // download and empties that level's set.
        ++this.count;
        if (this.count < this.limit) {
            this.owner.loadFirst(this.owner.levels, this.owner.workers, this);
        } else {
            for (MapLevel level : this.owner.levels) {
                IntSortedSet indices = this.owner.host.getTileSet(level.id);
                if (indices.values.length > 0) {
                    MapTilesRequest request = new MapTilesRequest(indices.toArray(), level.id, this.owner.cache.getSimple());
                    indices.values = new int[0];
                    this.owner.worker.submitJob(this.owner.cache.createJob(request, this.owner.listener), this.owner.jobListener);
                    break;
                }
            }
        }
    }
}
