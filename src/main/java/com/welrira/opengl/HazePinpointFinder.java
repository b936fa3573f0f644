/*
 * Finds a map position for each route label marked invalid, in one of two modes chosen by the
 * addVariants flag. With the flag set, the code walks the label's route polyline in screen space
 * from its leg start toward its end. It takes the first point where a segment meets the search
 * distance around the current point. lastIndices lets the next round resume from there, and an
 * off-screen hit jumps to where the route re-enters the view. Without the flag, positions come
 * from pinpointSolver, using route tokens grouped by dataSource, which is refreshed when the label
 * set changes. apply and onCameraChanged must run before filter.
 */
package com.welrira.opengl;

import android.graphics.PointF;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.api.ClusterListener;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.LayoutSolver;
import com.welrira.opengl.api.RouteBounds;
import com.welrira.opengl.api.RouteBuilder;
import com.welrira.opengl.api.ViewRenderer;
import com.welrira.utils.IntPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HazePinpointFinder implements ViewRenderer {

    private final GeometryOps segmentIntersector;
    private final RouteBuilder hazeUpdater;
    private final ClusterListener dataSource;
    private final LayoutSolver pinpointSolver;

    /**
     * Route point index where each label's last on-screen hit was found; reset clears it at the
     * start of each refinement.
     */
    private final Map<HazeEntry, Integer> lastIndices = new HashMap<HazeEntry, Integer>();

    private Camera camera;
    private RouteBounds viewContext;
    private List<HazeEntry> previousItems;

    public HazePinpointFinder(GeometryOps segmentIntersector, ClusterListener dataSource,
            RouteBuilder hazeUpdater, LayoutSolver pinpointSolver) {

        this.segmentIntersector = segmentIntersector;
        this.dataSource = dataSource;
        this.hazeUpdater = hazeUpdater;
        this.pinpointSolver = pinpointSolver;
    }

    @Override
    public final void reset() {
        lastIndices.clear();
    }

    @Override
    public final void onCameraChanged(final Camera camera) {
        this.camera = camera;
    }

    @Override
    public final void apply(final RouteBounds context) {
        this.viewContext = context;
        hazeUpdater.setup(viewContext);
    }

    // ==========================================================================================================
    // ACTIONS
    // ==========================================================================================================

    @Override
    public final List<HazeEntry> filter(List<HazeEntry> items, final boolean addVariants) {
        final long start = System.currentTimeMillis();

        if (addVariants) {
            for (final HazeEntry item : items) {
                if (item.getState() != HazeState.INVALID_POSITION) continue;

                // A fresh search starts at the leg's first route point and uses the larger first
                // step.
                int index0 = item.getSegment().getLegIds()[0];

                PointF p1 = getRoutePoint(index0, item);
                int i = index0 + 1;
                float length = getSearchStep(i, item);

                // A label placed in an earlier round resumes from its current position and stored
                // index, so each round moves it one step further along the route.
                if (lastIndices.containsKey(item)) {
                    p1 = projectPoint(item.getPosition());
                    i = lastIndices.get(item);
                    length = getSearchStep(i, item);
                }

                for (;;) {
                    PointF p2 = projectRoutePoint(item, i);

                    final int end = item.getSegment().getIndexes()[0];

                    PointF prev = p1;
                    PinpointMatch crossingOnScreen = null;

                    for (; i <= end; ++i) {
                        // Skips one repeated screen point, so the intersection test is not given a
                        // segment whose ends coincide.
                        if (p2.equals(prev) && i < end) {
                            ++i;
                            p2 = projectRoutePoint(item, i);
                        }

                        List<PointF> intersection = segmentIntersector.intersect(p1, length, prev, p2);
                        if (intersection.size() > 0) {
                            crossingOnScreen = new PinpointMatch(i, new PointF(intersection.get(0).x, intersection.get(0).y));
                            break;
                        }

                        // Reaching the end without a hit leaves crossingOnScreen null, which
                        // clears the label's position below.
                        if (i >= end) {
                            break;
                        }
                        prev = p2;
                        p2 = projectRoutePoint(item, i + 1);
                    }

                    if (crossingOnScreen != null) {
                        // Accepted hits must pass isOnScreen. For a viewport 1000 px tall with
                        // scale 0.2, the lower y limit is (int)(1000 − 0.6 × 1000) = 400, so y
                        // must lie in (400, 1000) and x in (0, viewWidth).
                        if (isOnScreen(crossingOnScreen.point)) {
                            float x = crossingOnScreen.point.x;
                            float y = crossingOnScreen.point.y;
                            item.setPosition(camera.toGeoPoint(x, y));
                            lastIndices.put(item, crossingOnScreen.index);
                            break;
                        }

                        // An off-screen hit restarts the walk from the point where the route next
                        // enters the screen, using the step for that index; if there is no such
                        // point, the label loses its position.
                        crossingOnScreen = findCrossing(item, crossingOnScreen);
                        if (crossingOnScreen != null) {
                            p1 = crossingOnScreen.point;
                            i = crossingOnScreen.index;
                            length = getSearchStep(i, item);
                            continue;
                        }
                    }
                    item.setPosition((GeoLocation) null);
                    lastIndices.remove(item);
                    break;
                }
            }
        } else {
            // Uses the same order-insensitive change test as the layout updater; dataSource is
            // re-fed only when the set differs.
            boolean changed = isRouteChanged(items);
            previousItems = items;

            if (changed) {
                dataSource.accept(items);
            }

            for (HazeEntry item : items) {
                HashMap<IntPair, List<RouteToken>> grouped = dataSource
                        .groupByCategory(item.getSegment().getRequest());

                // Groups are computed for every label, but only invalid labels are repositioned.
                if (item.getState() == HazeState.INVALID_POSITION) {
                    item.setPosition(pinpointSolver.solve(grouped, item, viewContext, hazeUpdater));
                }
            }
        }

        Object[] objArray = new Object[1];
        objArray[0] = ((System.currentTimeMillis() - start));

        return items;
    }

    private boolean isRouteChanged(List<HazeEntry> items) {
        if ((previousItems == null) && (items == null)) {
            return false;
        }

        if ((previousItems == null) || (items == null)) {
            return true;
        }

        if (items.size() != previousItems.size()) {
            return true;
        }

        for (HazeEntry item : items) {
            if (!previousItems.contains(item)) {
                return true;
            }
        }

        return false;
    }

    // ==========================================================================================================
    // HELPER METHODS
    // ==========================================================================================================

    // Inside the viewport width and within the lower (1 + scale) / 2 part of the viewport height.
    private boolean isOnScreen(PointF point) {
        return (0.0f < point.x) && (point.x < camera.viewport.viewWidth) && ((int)(camera.viewport.viewHeight - 0.5f * (1.0f + camera.scale)*camera.viewport.viewHeight) < point.y) && (point.y < camera.viewport.viewHeight);
    }

    private PointF getRoutePoint(int index, HazeEntry item) {
        return projectPoint((GeoLocation) item.getSegment().getStartPoint().getPoints().get(index));
    }

    private PointF projectPoint(GeoLocation point) {
        return new PointF(camera.toScreenPoint(point));
    }

    private PointF projectRoutePoint(HazeEntry item, int routePointIndex) {
        return projectPoint((GeoLocation) item.getSegment().getStartPoint().getPoints().get(routePointIndex));
    }

    /**
     * The step is 10% of the smaller viewport side for the segment right after the leg start and
     * 8% elsewhere; on a 1080×1920 view that is 108 px, then 86.4 px.
     */
    private float getSearchStep(int i, HazeEntry item) {
        return ((camera.viewport.viewWidth < camera.viewport.viewHeight) ?
                camera.viewport.viewWidth :
                camera.viewport.viewHeight) * ((((i - 1) == item.getSegment().getLegIds()[0]) ? 0.1f : 0.08f));
    }

    /**
     * Scans from the hit's index to the route end for the first point that is on screen while its
     * predecessor is not. It then asks hazeUpdater to build a cluster from the preceding index
     * over a copy of the route points, and returns the first cluster point projected to screen
     * along with the entry index. A null cluster moves the scan on, and null is returned when no
     * point qualifies.
     */
    private PinpointMatch findCrossing(HazeEntry item, PinpointMatch crossingOnScreen) {
        PinpointMatch crossingOnScreen1 = null;

        final int end = item.getSegment().getIndexes()[0];

        for (int i = crossingOnScreen.index; i <= end; ++i) {
            PointF next = projectRoutePoint(item, i);
            PointF prev = null;
            if (i > 0) {
                prev = projectRoutePoint(item, (i - 1));
            }
            if ((prev != null) && !isOnScreen(prev) && isOnScreen(next)) {
                ArrayList<GeoLocation> arrayList = new ArrayList<GeoLocation>(item.getSegment().getStartPoint().getPoints());
                Cluster cluster = hazeUpdater.build((i - 1), arrayList, item.getSegment().getDistanceInfo().renderer);
                if (cluster != null) {
                    return new PinpointMatch(i, projectPoint(cluster.items.get(0)));
                }
            }
        }

        return crossingOnScreen1;
    }

    /**
     * Pairs a route point index with the screen point found there.
     */
    public static final class PinpointMatch {
        public final int index;
        public final PointF point;
        public PinpointMatch(int index, PointF point) {
            this.index = index;
            this.point = point;
        }
    }
}
