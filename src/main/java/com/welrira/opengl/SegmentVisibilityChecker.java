/*
 * Tests whether any segment of a route lies within the convex polygon segments. accept grows the
 * shared bounds builder with the polygon's vertices and builds a box. intersects then prunes
 * subtrees whose bounds miss that box and checks leaf segments with listOverlaps.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.RouteConsumer;
import com.welrira.opengl.api.RouteData;

public final class SegmentVisibilityChecker implements RouteConsumer {

    private final GeometryOps checker;
    ConvexPolygon<GeoLocation> segments;
    /**
     * Never reset here, so the caller must reset it before each accept, or earlier vertices widen
     * the box.
     */
    final PointPair.GeodeticBounds index;
    /**
     * The result of the latest accept, read by the caller afterwards.
     */
    boolean visible;

    public SegmentVisibilityChecker(GeometryOps checker, PointPair.GeodeticBounds index) {
        this.checker = checker;
        this.index = index;
    }


    @Override
    public final void accept(RouteData data) {
        for (GeoLocation point : this.segments.vertices) {
            this.index.extend(point);
        }
        this.visible = this.intersects(data, this.index.build(), this.segments);
    }

    private boolean intersects(RouteData route, Bounds bounds, ConvexPolygon<GeoLocation> input) {
        if (!this.checker.overlaps(route.getBounds(), bounds)) {
            return false;
        }
        if (route.getStart() == null && route.getEnd() == null) {
            MutablePair pair = new MutablePair<>();
            int startIndex = route.getCount();
            int endIndex = route.getOffset();
            // A leaf whose count equals its offset has no segments and gives false.
            for (int i = startIndex; i < endIndex; ++i) {
                pair.first = route.getPath().get(i);
                pair.second = route.getPath().get(i + 1);
                if (!this.checker.listOverlaps(pair, input)) continue;
                return true;
            }
            return false;
        }
        // The short-circuit stops at the first child that finds an overlap.
        return this.intersects(route.getStart(), bounds, input) || this.intersects(route.getEnd(), bounds, input);
    }
}
