/*
 * Drives tile loading for a host. loadFirst pulls tiles from disk one at a time, and the
 * completion and job listeners chain network downloads level by level. Each download step takes
 * the whole pending tile set of the first level, in levels order, that has codes; it empties that
 * set and submits a job. A job's result then starts the next step, so the chain continues until
 * every set is empty or a job fails.
 */
package com.welrira.services.map;

import android.util.SparseArray;

import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.IntSortedSet;

import java.util.List;
import java.util.TreeMap;

final class TileLoader {
    final Host host;
    final DiskTileCache cache;
    final SparseArray<TileLayer> tileSets;
    final MapWorker worker;
    final TreeMap<Byte, IntSortedSet> workers;
    final List<MapLevel> levels;

    TileLoader(final Host host, final DiskTileCache cache, final SparseArray<TileLayer> tileSets, MapWorker worker) {
        this.workers = new TreeMap<Byte, IntSortedSet>();
        this.host = host;
        this.cache = cache;
        this.tileSets = tileSets;
        this.worker = worker;
        this.levels = MapLevel.levelsFor(this.cache.simple);
    }

    /**
     * Takes the first code of the first level in list order that has any, removes it from its set
     * and loads it from disk with force. Each call loads one tile.
     */
    final void loadFirst(List<MapLevel> levels, TreeMap<Byte, IntSortedSet> targetWorkers, MapSegmentListener listener) {
        for (MapLevel level : levels) {
            byte levelId = level.id;
            IntSortedSet workerIndices = targetWorkers.get(levelId);
            int[] indices = workerIndices.toArray();
            if (indices.length > 0) {
                int index = indices[0];
                workerIndices.remove(index);
                this.cache.loadTile(new TileId(index, levelId), true, listener);
                break;
            }
        }
    }

    /**
     * Receives downloaded tiles and the nothing-to-download completion from
     * DiskTileCache.createJob, storing tiles in the host.
     */
    final CompletionListener listener = new CompletionListener() {
        @Override
        public void onMapChunk(FullTile tile) {
            host.putTile(tile);
        }

        @Override
        public void onComplete() {
            for (MapLevel level : levels) {
                IntSortedSet indices = host.getTileSet(level.id);
                if (indices.values.length > 0) {
                    MapTilesRequest request = new MapTilesRequest(indices.toArray(), level.id, cache.getSimple());
                    // The set is emptied before submitting so the next step does not request the
                    // same codes again.
                    indices.values = new int[0];
                    worker.submitJob(cache.createJob(request, listener), jobListener);
                    break;
                }
            }
        }
    };

    /**
     * A result triggers the next level's download. A failure does nothing, so the chain stops
     * there.
     */
    final JobListener<Void, CancelableJob<Void>> jobListener = new JobCallbackAdapter() {
        @Override
        public void onResult(CancelableJob job, Object result) {
            for (MapLevel level : levels) {
                IntSortedSet indices = host.getTileSet(level.id);
                if (indices.values.length > 0) {
                    MapTilesRequest request = new MapTilesRequest(indices.toArray(), level.id, cache.getSimple());
                    indices.values = new int[0];
                    worker.submitJob(cache.createJob(request, listener), jobListener);
                    break;
                }
            }
        }

        @Override
        public void onFailure(CancelableJob job, JobException exception) {
        }
    };

    interface Host {
        MapSegmentListener getListener();

        IntSortedSet getTileSet(byte level);

        void putTile(FullTile data);
    }
}
