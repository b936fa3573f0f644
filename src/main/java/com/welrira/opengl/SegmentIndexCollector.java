/*
 * Collects into indices the path point indices of segments that lie within distance of point,
 * limited to the window startIndex to endIndex. The public fields must be set before a route is
 * accepted. collectIndices descends the route tree and prunes children whose span misses the
 * window or whose endpoints are not near. findRanges then folds a sorted index list into runs of
 * consecutive values.
 */
package com.welrira.opengl;

import android.util.Pair;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.RouteConsumer;
import com.welrira.opengl.api.RouteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class SegmentIndexCollector implements RouteConsumer {

    private final GeometryOps checker;
    /**
     * A TreeSet keeps the indices sorted and unique, so a point shared by two adjacent near
     * segments is stored once.
     */
    public final Set<Integer> indices = new TreeSet<>();
    public int startIndex;
    public int endIndex;
    public GeoLocation point;
    public double distance;

    public SegmentIndexCollector(GeometryOps checker) {
        this.checker = checker;
    }


    @Override
    public final void accept(RouteData data) {
        this.collectIndices(data);
    }

    /**
     * Trace for [2,3,4,7,8]: the gap between 4 and 7 closes (2,4), and position 4 closes (7,8).
     * The last run is closed only at position indices.size() - 1, so the list should match the
     * indices set. A single element gives no pair.
     */
    public final List<Pair<Integer, Integer>> findRanges(List<Integer> indicesList) {
        ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < indicesList.size(); ++i) {
            int index = indicesList.get(i);
            if (start == -1) {
                start = index;
                continue;
            }
            int startIndex = indicesList.get(i - 1);
            if (index - startIndex > 1) {
                ranges.add(new Pair<>(start, startIndex));
                start = index;
                continue;
            }
            if (i != this.indices.size() - 1) continue;
            ranges.add(new Pair<>(start, index));
        }
        return ranges;
    }

    private void collectIndices(RouteData route) {
        // The start child is searched recursively, while the end child is followed in the loop. If
        // the end child is out of range or not near, the walk stops.
        while (route.getStart() != null || route.getEnd() != null) {
            RouteEndpoint start = route.getStart();
            RouteEndpoint end = route.getEnd();
            if (this.isInRange(start) && this.checker.isNearList(start.endpoints, this.point, this.distance)) {
                this.collectIndices(start);
            }
            if (!(this.isInRange(end) && this.checker.isNearList(end.endpoints, this.point, this.distance))) {
                return;
            }
            route = end;
        }
        List<FixedPointLocation> path = route.getPath();
        int offset = route.getCount();
        int count = route.getOffset();
        // The leaf span is widened by one on each side unless it already touches the path's first
        // or last point. For example, 10 to 20 on a 31-point path becomes 9 to 21.
        if (offset != 0) --offset;
        if (count != path.size() - 1) ++count;
        // The span is then clamped to the window, so segments outside startIndex to endIndex are
        // never tested.
        if (offset < this.startIndex) {
            offset = this.startIndex;
        }
        if (count > this.endIndex) {
            count = this.endIndex;
        }
        MutablePair pair = new MutablePair<>();
        for (int i = offset; i < count; ++i) {
            pair.first = path.get(i);
            pair.second = path.get(i + 1);
            if (!this.checker.isNearList(pair, this.point, this.distance)) continue;
            // Both endpoints of a near segment are recorded.
            this.indices.add(i);
            this.indices.add(i + 1);
        }
    }

    private boolean isInRange(RouteData route) {
        int start = route.getCount();
        int end = route.getOffset();
        // An overlap test of the node span count to offset against the window. For example, with
        // the window 5 to 9, a span 3 to 5 passes, but 9 to 12 fails because endIndex must exceed
        // the start.
        return this.endIndex > start && end >= this.startIndex;
    }
}
