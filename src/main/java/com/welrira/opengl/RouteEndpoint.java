/*
 * Builds a binary tree of bounding boxes over a route's points at construction. Each node measures
 * its inclusive index range and splits it in two until a range has at most eight segments. The
 * getters expose the bounds, the children and the range to RouteData visitors.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.opengl.api.RouteData;

import java.util.List;

/**
 * A node of a route's bounds tree: the points from index count to index offset of the path, their
 * bounds, and the two halves of that range as children, or none for a leaf. endpoints holds the
 * south-west and north-east corners of the bounds.
 */
public final class RouteEndpoint implements RouteData {

    /**
     * Largest number of segments a leaf keeps.
     */
    private static final int LEAF_SEGMENTS = 8;

    final Bounds bounds;
    final MutablePair<GeoLocation> endpoints;
    private final List<FixedPointLocation> path;
    private final int from;
    private final int to;
    private final RouteEndpoint start;
    private final RouteEndpoint end;

    RouteEndpoint(List<FixedPointLocation> path, int from, int to) {
        this.path = path;
        this.from = from;
        this.to = to;
        final PointPair.GeodeticBounds builder = new PointPair.GeodeticBounds();
        // Both ends are included, so a range of n segments measures n + 1 points.
        for (int i = from; i <= to; i++) {
            builder.extend(path.get(i));
        }
        this.bounds = builder.build();
        // The cast expects the built bounds to be a PointPair.
        final PointPair corners = (PointPair) this.bounds;
        this.endpoints = new MutablePair<GeoLocation>(corners.first, corners.second);
        if (to - from > LEAF_SEGMENTS) {
            // Halves 0..20 into 0..10 and 10..20, and the shared middle point keeps the segment
            // that crosses the split; the unsigned shift keeps the midpoint right even if the sum
            // overflows.
            final int middle = (from + to) >>> 1;
            this.start = new RouteEndpoint(path, from, middle);
            this.end = new RouteEndpoint(path, middle, to);
        } else {
            this.start = null;
            this.end = null;
        }
    }

    @Override
    public final Bounds getBounds() {
        return bounds;
    }

    @Override
    public final RouteEndpoint getStart() {
        return start;
    }

    @Override
    public final RouteEndpoint getEnd() {
        return end;
    }

    @Override
    public final List<FixedPointLocation> getPath() {
        return path;
    }

    @Override
    public final int getCount() {
        // Returns from, the first index of the range, while getOffset returns to, the last.
        return from;
    }

    @Override
    public final int getOffset() {
        return to;
    }
}
