/*
 * Tests whether a route passes through a screen rectangle. setViewport must be called first.
 * accept projects the rectangle's four corners through the camera to geographic points and wraps
 * them in a BoundingBox. intersects then descends the route tree, prunes nodes whose bounds miss
 * the box, and checks leaf segments with listIntersects. The result is left in visible for the
 * caller.
 */
package com.welrira.opengl;

import android.graphics.Rect;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.BoundingBox;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.RouteConsumer;
import com.welrira.opengl.api.RouteData;

public final class ViewportVisibilityChecker implements RouteConsumer {

    private final GeometryOps checker;
    private Camera camera;
    private Rect viewport;
    boolean visible;

    public ViewportVisibilityChecker(GeometryOps checker) {
        this.checker = checker;
    }


    @Override
    public final void accept(RouteData data) {
        Rect rect = this.viewport;
        // The corners are in screen pixels, with top smaller than bottom, as in Android's Rect.
        GeoLocation topLeft = this.camera.toGeoPoint(rect.left, rect.top);
        GeoLocation topRight = this.camera.toGeoPoint(rect.right, rect.top);
        GeoLocation bottomLeft = this.camera.toGeoPoint(rect.left, rect.bottom);
        GeoLocation bottomRight = this.camera.toGeoPoint(rect.right, rect.bottom);
        BoundingBox viewport = new BoundingBox(topLeft, topRight, bottomLeft, bottomRight);
        this.visible = this.intersects(data, viewport);
    }

    /**
     * Both values are only stored and are used at the next accept.
     */
    public final void setViewport(Rect rect, Camera camera) {
        this.viewport = rect;
        this.camera = camera;
    }

    private boolean intersects(RouteData route, BoundingBox bounds) {
        if (!this.checker.intersects(route.getBounds(), bounds)) {
            return false;
        }
        if (route.getStart() == null && route.getEnd() == null) {
            MutablePair pair = new MutablePair<>();
            int startIndex = route.getCount();
            int endIndex = route.getOffset();
            // A leaf's segments run from count to offset. An empty leaf gives false, and the first
            // intersecting segment ends the search.
            for (int i = startIndex; i < endIndex; ++i) {
                pair.first = route.getPath().get(i);
                pair.second = route.getPath().get(i + 1);
                if (!this.checker.listIntersects(pair, bounds)) continue;
                return true;
            }
            return false;
        }
        // The start child is tried first, and the end child is searched only if the start child
        // finds nothing.
        return this.intersects(route.getStart(), bounds) || this.intersects(route.getEnd(), bounds);
    }
}
