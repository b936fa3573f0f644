/*
 * Walks a route tree and records points from GeometryOps.nearestPair for each leaf segment,
 * checked against the stored previous pair. Subtrees whose bounds fail source.listContains are
 * skipped. Inner nodes recurse into both children, while leaves scan their own segments. Results
 * go into heights, keyed by segment index, and startIndex limits where the scanning begins.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.RouteConsumer;
import com.welrira.opengl.api.RouteData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PathPointCollector implements RouteConsumer {

    GeometryOps source;
    /**
     * A TreeMap keeps the recorded indices in ascending order.
     */
    final Map<Integer, GeoLocation> heights;
    int startIndex;
    MutablePair<GeoLocation> previous;

    public PathPointCollector(GeometryOps source) {
        this.heights = new TreeMap<>();
        this.source = source;
        this.previous = null;
        this.startIndex = 0;
    }


    @Override
    public final void accept(RouteData data) {
        this.collect(data);
    }

    private void collect(RouteData route) {
        if (!this.source.listContains(this.previous, route.getBounds())) {
            return;
        }
        // A node with either child set is treated as inner, and each child is collected in turn.
        if (route.getStart() != null || route.getEnd() != null) {
            this.collect(route.getStart());
            this.collect(route.getEnd());
            return;
        }
        int endIndex = route.getOffset();
        List<FixedPointLocation> path = route.getPath();
        MutablePair pair = new MutablePair<>();
        // Starts from the leaf's getCount, or from startIndex when that comes later.
        for (int i = Math.max(this.startIndex, route.getCount()); i < endIndex; ++i) {
            // The segment at i reads the point at i + 1, so the path needs at least endIndex + 1
            // points.
            pair.first = path.get(i);
            pair.second = path.get(i + 1);
            GeoLocation point = this.source.nearestPair(pair, this.previous);
            if (point == null) continue;
            // A null result is not stored, and a later hit at the same index replaces the earlier
            // one.
            this.heights.put(i, point);
        }
    }
}
