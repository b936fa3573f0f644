/*
 * Precomputes simplified views of a route's points for the even zoom levels 16, 14 and so on down
 * to 2, eight levels in all. The zoom-16 indices come from PathSimplifier.filterIndices with that
 * zoom's radius. Each lower level passes the keep array and its current count to compactKept with
 * its own radius, and uses the count that comes back. getSegments returns the view for a zoom, or
 * null for any zoom without one, as SparseArray.get does.
 */
package com.welrira.opengl;

import android.util.SparseArray;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.geometry.PathPoint;
import com.welrira.geo.PathSimplifier;
import com.welrira.geo.SimplifyWorker;
import com.welrira.services.navigation.RouteMetrics;
import com.welrira.services.navigation.SegmentProvider;
import com.welrira.utils.IndexedListView;

import java.util.List;

public final class TileListByZoom implements SegmentProvider {

    private final SparseArray<List<PathPoint>> levels;

    public TileListByZoom(RouteMetrics route) {
        this.levels = new SparseArray<>();

        RouteSource routeSource = new RouteSource(route);
        List<FixedPointLocation> points = route.getPoints();
        int[] keep = PathSimplifier.filterIndices(points, SimplifyWorker.radiusFor((byte) 16));
        int keepCount = keep.length;

        // One index list per even zoom level, from 16 down to 2; each level is simplified further.
        byte zoom = 16;
        while (true) {
            int[] values = new int[keepCount];
            // Each level gets its own copy of the first keepCount indices, so later calls that
            // receive keep cannot change this level's view.
            System.arraycopy(keep, 0, values, 0, keepCount);
            IndexedListView<PathPoint> view = new IndexedListView<>(routeSource.indexedFor(zoom), values);
            this.levels.put(zoom, view);
            zoom = (byte) (zoom - 2);
            // After level 2, the zoom becomes 0, which is below 2, so construction ends before any
            // further compaction.
            if (zoom < 2) {
                return;
            }
            keepCount = PathSimplifier.compactKept(points, keep, keepCount, SimplifyWorker.radiusFor(zoom));
        }
    }

    @Override
    public final List<PathPoint> getSegments(byte zoom) {
        return this.levels.get(zoom);
    }
}
