/*
 * Wraps a point list in a bounds tree built once at construction, and hands its root to each
 * consumer passed to accept.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.opengl.api.ResultConsumer;
import com.welrira.opengl.api.RouteConsumer;

import java.util.List;

/**
 * A route's polyline with a tree of bounds over its segments, handed to route visitors. A route
 * without points has no tree and is handed to nobody.
 */
public final class RouteLine implements ResultConsumer {

    private final RouteEndpoint root;

    public RouteLine(List<FixedPointLocation> points) {
        // The root covers indexes 0 to size - 1; an empty list leaves it null, so accept calls
        // nothing.
        this.root = points.isEmpty() ? null : new RouteEndpoint(points, 0, points.size() - 1);
    }

    @Override
    public final void accept(RouteConsumer consumer) {
        if (root != null) {
            consumer.accept(root);
        }
    }
}
