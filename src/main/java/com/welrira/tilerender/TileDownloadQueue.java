/*
 * Queues tile download requests and sends them to the map worker in batches. load appends a
 * request and starts a pass only when the queue was empty. A pass first answers cancelled requests
 * through visitSegment and drops them, then gathers every request that shares the first one's
 * cache type and level into a batch. Chunks for the batch go to the matching request's visitTile.
 * Whichever comes first, the last chunk or onComplete, removes the batch from the queue and starts
 * the next pass. pendingTiles is shared with the job callbacks and is read and replaced only under
 * lock.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.exceptions.JobException;
import com.welrira.j.contracts.SegmentLoader;
import com.welrira.j.contracts.TileConsumer;
import com.welrira.j.contracts.Toggle;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.services.map.CompletionListener;
import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapWorker;
import com.welrira.ui.utils.jobdialogs.JobListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Named;

public final class TileDownloadQueue implements SegmentLoader {

    private final MapWorker mapWorker;
    private final DiskTileCache simplifiedMap;
    private final DiskTileCache regularMap;
    /**
     * Requests stay in this list while their batch downloads, which keeps load from starting
     * another pass; removals build a new list rather than editing this one.
     */
    private List<PendingTile> pendingTiles = new ArrayList<>();
    final Object lock = new Object();

    /**
     * One queued request: the tile, where its results go, the toggle polled for cancellation, and
     * which cache serves it.
     */
    final class PendingTile {

        public boolean simplified;
        public Toggle cancelCheck;
        public TileId tile;
        public TileConsumer callback;
    }

    public TileDownloadQueue(MapWorker mapWorker, @Named("simplified") DiskTileCache simplifiedMap, @Named("regular") DiskTileCache regularMap) {
        this.mapWorker = mapWorker;
        this.simplifiedMap = simplifiedMap;
        this.regularMap = regularMap;
    }

    // Drops cancelled tiles, then downloads the tiles sharing the first tile's level and map type
    final void processQueue() {
        List<PendingTile> stillPending = new ArrayList<PendingTile>();

        List<PendingTile> batch;

        synchronized (lock) {
            Iterator iterator = pendingTiles.iterator();
            PendingTile pendingTile;

            do {
                if (!iterator.hasNext()) {
                    break;
                }
                pendingTile = (PendingTile) iterator.next();
                // Cancelled requests are still answered through visitSegment, which is called here
                // while the lock is held.
                if (pendingTile.cancelCheck.isReady()) {
                    pendingTile.callback.visitSegment(pendingTile.tile);
                } else {
                    stillPending.add(pendingTile);
                }
            } while (true);

            pendingTiles = stillPending;
        }
        batch = null;
        synchronized (lock) {
            if (!pendingTiles.isEmpty()) {
                // The first queued request sets the batch key. For example, a queue of regular
                // level 12, simplified level 12, regular level 12 and regular level 14 yields a
                // batch of the first and third; the others wait for later passes.
                boolean simplified = pendingTiles.get(0).simplified;
                byte level = pendingTiles.get(0).tile.level;
                batch = new ArrayList<PendingTile>();
                Iterator batchIterator = pendingTiles.iterator();
                PendingTile candidate;

                do {
                    if (!batchIterator.hasNext()) {
                        break;
                    }
                    candidate = (PendingTile) batchIterator.next();
                    if (candidate.simplified == simplified && candidate.tile.level == level) {
                        batch.add(candidate);
                    }
                } while (true);
            }
        }
        // The download starts outside the lock. A null batch means the queue was empty after
        // cancelled requests were dropped, and nothing is sent.
        if (batch != null) {
            downloadBatch(batch);
        }
    }

    @Override
    public final void load(TileId tileId, final TileConsumer callback, Toggle cancelCheck) {
        boolean shouldStart = false;
        new StringBuilder("downloadMapTile ").append(tileId);

        synchronized (lock) {
            // Checked before adding, so only a request that finds the queue empty triggers a pass;
            // later requests wait for the running batch to finish.
            if (pendingTiles.isEmpty()) {
                shouldStart = true;
            }

            PendingTile pendingTile = new PendingTile();
            pendingTile.cancelCheck = cancelCheck;
            // Requests added here are marked regular, so downloadBatch serves them from
            // regularMap.
            pendingTile.simplified = false;
            pendingTile.callback = callback;
            pendingTile.tile = tileId;
            pendingTiles.add(pendingTile);
        }

        if (shouldStart) {
            processQueue();
        }
    }


    private void downloadBatch(final List<PendingTile> batch) {
        // Tile codes are sent in batch order. Level and cache type come from the first entry, and
        // every entry matches them because of how processQueue builds the batch.
        final int[] tileIds = new int[batch.size()];
        int i = 0;
        for (PendingTile pendingTile : batch) {
            tileIds[i++] = pendingTile.tile.code;
        }

        final byte level = batch.get(0).tile.level;
        final boolean simplified = batch.get(0).simplified;
        final DiskTileCache cache = simplified ? simplifiedMap : regularMap;
        final MapTilesRequest req = new MapTilesRequest(tileIds, level, simplified);
        // Both are one-element arrays so the anonymous listener can change them. remaining starts
        // at the batch size, so a batch of 3 reaches 0 on its third chunk.
        final int[] remaining = new int[]{batch.size()};
        final boolean[] finished = new boolean[]{false};

        final CancelableJob<Void> job = cache.createJob(req, new CompletionListener() {
            @Override
            public void onComplete() {
                for (PendingTile pendingTile : batch) {
                    pendingTile.callback.visitSegment(pendingTile.tile);
                }

                // Every request gets visitSegment even if the last chunk already finished the
                // batch; only the cleanup below is limited to one caller.
                if (!claimFinish(finished)) {
                    return;
                }

                // Removes this batch's own entries; duplicates queued after this batch started
                // stay for a later pass.
                for (PendingTile pendingTile : batch) {
                    TileId tile = pendingTile.tile;
                    synchronized (lock) {
                        List<PendingTile> newList = new ArrayList<>();
                        for (PendingTile pt : pendingTiles) {
                            if (pt != pendingTile) {
                                newList.add(pt);
                            }
                        }
                        pendingTiles = newList;
                    }
                }

                processQueue();
            }

            @Override
            public void onMapChunk(FullTile tile) {
                synchronized (lock) {
                    for (PendingTile pendingTile : batch) {
                        // A chunk goes to the first request whose tile matches on both code and
                        // level; a chunk that matches none is still counted.
                        if (pendingTile.tile.code == tile.tileId.code && pendingTile.tile.level == tile.tileId.level) {
                            pendingTile.callback.visitTile(tile);
                            break;
                        }
                    }
                }
                remaining[0]--;
                // Only the first of the last chunk and onComplete clears the batch and calls
                // processQueue.
                if (remaining[0] == 0 && claimFinish(finished)) {
                    for (PendingTile pendingTile : batch) {
                        TileId batchTile = pendingTile.tile;
                        synchronized (lock) {
                            List<PendingTile> newList = new ArrayList<>();
                            for (PendingTile pt : pendingTiles) {
                                if (pt != pendingTile) {
                                    newList.add(pt);
                                }
                            }
                            pendingTiles = newList;
                        }
                    }

                    processQueue();
                }
            }
        });

        // The job listener's methods are empty, so the outcome is handled only by the
        // CompletionListener above.
        mapWorker.submitJob(job, new JobListener() {
            @Override
            public void onSuccess(CancelableJob cancelableJob) {
            }

            @Override
            public void onResult(CancelableJob cancelableJob, Object o) {
            }

            @Override
            public void onFailure(CancelableJob cancelableJob, JobException e) {
            }
        });
    }

    /**
     * Returns true for the first caller only and marks the batch finished, so the last chunk and
     * onComplete cannot both clear the batch and start a pass.
     */
    private boolean claimFinish(boolean[] finished) {
        synchronized (lock) {
            boolean first = !finished[0];
            finished[0] = true;
            return first;
        }
    }


}
