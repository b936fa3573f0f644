/*
 * Decides, on each call to filter, which haze entries keep their screen placement. filter lays the
 * entries out for the current camera, then runs a fixed chain of passes that can mark entries
 * LIVE_NOT_IN_VIEW or INVALID_POSITION. The passes check, in order: route visibility inside the
 * listener's four corners, a one-off invalidation after an enable toggle, viewport containment,
 * pairwise overlap, and finally a route-crossing test through the consumer. onCameraChanged and
 * apply must have been called before filter, because camera and listener are read directly.
 */
package com.welrira.opengl;

import android.graphics.Rect;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.CameraRenderer;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.RectLayout;
import com.welrira.opengl.api.ResultConsumer;
import com.welrira.opengl.api.RouteBounds;
import com.welrira.services.core.StatsCounter;
import com.welrira.utils.rect.RectRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HazeRepositioner implements CameraRenderer {

    private final RectRelation cache;
    private final RectLayout tracker;
    private final ViewportVisibilityChecker viewportChecker;
    private final SegmentVisibilityChecker segmentChecker;
    private RouteBounds listener;
    /**
     * Holds screen rectangles from the latest layout, keyed by entry. An entry may have no
     * rectangle, and the viewport and overlap passes then leave it alone.
     */
    private HashMap<HazeEntry, Rect> rects;
    private Rect viewport;
    private Camera camera;
    private boolean enabled;
    /**
     * Set only when setEnabled actually changes the flag, and consumed by invalidateStale on the
     * next filter.
     */
    private boolean dirty;

    public HazeRepositioner(RectRelation cache, RectLayout tracker,
                            ViewportVisibilityChecker viewportChecker, SegmentVisibilityChecker segmentChecker) {
        this.tracker = tracker;
        this.cache = cache;
        this.viewportChecker = viewportChecker;
        this.segmentChecker = segmentChecker;
    }

    @Override
    public final List<HazeEntry> filter(List<HazeEntry> entries, ResultConsumer consumer) {
        try {
            if (entries == null) {
                return new ArrayList<>();
            }
            HazeDebugLog.logStartTest();
            // The viewport is the whole view in pixels, with its origin at the top-left.
            this.viewport = new Rect(0, 0, this.camera.viewport.viewWidth, this.camera.viewport.viewHeight);
            this.rects = this.tracker.layout(entries, this.camera);
            // The order matters because later passes skip entries that earlier passes marked
            // unavailable. Live visibility runs first, so an entry coming back into view is reset
            // before the other checks.
            this.checkLiveAvailability(entries);
            this.invalidateStale(entries);
            this.invalidateOutOfViewport(entries);
            this.invalidateOverlaps(entries);
            this.applyPositionFilter(entries, consumer);
            StatsCounter.getInstance().retryCount++;
            return entries;
        } catch (Exception e) {
            e.getMessage();
            StringBuilder sb = new StringBuilder();sb.append("xyz").append(" --> [HazeRepositionNeededNotifier] ").append(e.getMessage());
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public final void apply(RouteBounds listener) {
        this.listener = listener;
    }

    @Override
    public final void onCameraChanged(Camera camera) {
        this.camera = camera;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Calling this again with the same value leaves dirty untouched, so no extra invalidation
        // happens.
        if (this.enabled != enabled) {
            this.dirty = true;
            this.enabled = enabled;
        }
    }

    private static void logRoutes(HazeEntry ... entry) {
        for (HazeEntry s : entry) {
            new StringBuilder("qrv --> route: [rt]: ").append(s.getSegment().getRequest()).append(", [q]: ")
                    .append(s.getSegment().getDuration() != null ? (Object) s.getSegment().getDuration() : "quality is null").append(", [position]: ")
                    .append(s.getPosition() != null ? s.getPosition().getLatitude() + ", " + s.getPosition().getLongitude() : "null pinpoint").append(", [variant]: ")
                    .append(s.getVariantValue());
        }
    }

    private void checkLiveAvailability(List<HazeEntry> entries) {
        for (HazeEntry entry : entries) {
            // The corner polygon is rebuilt from the listener for each entry.
            ArrayList<GeoLocation> points = new ArrayList<>();
            points.add(this.listener.getNorthEast());
            points.add(this.listener.getNorthWest());
            points.add(this.listener.getSouthEast());
            points.add(this.listener.getSouthWest());
            ConvexPolygon<GeoLocation> area = new ConvexPolygon<>(points);
            // The bounds builder is reset before every entry, because accept only extends it and
            // never clears it.
            this.segmentChecker.index.reset();
            this.segmentChecker.segments = area;
            // The entry's route renderer drives segmentChecker, which leaves its answer in
            // visible.
            entry.getSegment().getDistanceInfo().renderer.accept(this.segmentChecker);
            if (!this.segmentChecker.visible) {
                entry.setState(HazeState.LIVE_NOT_IN_VIEW);
                entry.setPosition(null);
                HazeDebugLog.logLiveOutside(entry);
                HazeRepositioner.logRoutes(entry);
                continue;
            }
            // A visible entry changes only if it was out of view before. It then returns as
            // INVALID_POSITION with no position, so it needs a new placement.
            if (entry.getState() != HazeState.LIVE_NOT_IN_VIEW) continue;
            entry.setState(HazeState.INVALID_POSITION);
            entry.setPosition(null);
            HazeDebugLog.logLiveBack(entry);
            HazeRepositioner.logRoutes(entry);
        }
    }

    private void invalidateStale(List<HazeEntry> entries) {
        if (this.dirty) {
            for (HazeEntry entry : entries) {
                if (HazeRepositioner.isUnavailable(entry)) continue;
                entry.setState(HazeState.INVALID_POSITION);
                HazeDebugLog.logCameraModeInvalidation(entry);
                HazeRepositioner.logRoutes(entry);
            }
            // Cleared after the loop, so a toggle causes a single sweep even if many entries are
            // skipped.
            this.dirty = false;
        }
    }

    private void invalidateOutOfViewport(List<HazeEntry> entries) {
        for (HazeEntry entry : entries) {
            // Entries with no rectangle, or whose rectangle cache.contains reports as inside the
            // viewport, are left alone.
            if (HazeRepositioner.isUnavailable(entry) || this.rects.get(entry) == null || this.cache.contains(this.viewport, this.rects.get(entry))) continue;
            entry.setState(HazeState.INVALID_POSITION);
            HazeDebugLog.logViewportInvalidation(entry);
            HazeRepositioner.logRoutes(entry);
        }
    }

    private void invalidateOverlaps(List<HazeEntry> entries) {
        for (HazeEntry entry1 : entries) {
            if (HazeRepositioner.isUnavailable(entry1)) continue;
            for (HazeEntry entry2 : entries) {
                // Both entries of an intersecting pair are invalidated. entry1's availability is
                // checked only before the inner loop, so once invalidated it still invalidates
                // every later entry it overlaps. For example, if A overlaps B and C, all three end
                // up invalid.
                if (HazeRepositioner.isUnavailable(entry2) || this.rects.get(entry2) == null || this.rects.get(entry1) == null || entry1 == entry2 || !this.cache.intersects(this.rects.get(entry1), this.rects.get(entry2))) continue;
                entry1.setState(HazeState.INVALID_POSITION);
                entry2.setState(HazeState.INVALID_POSITION);
                HazeDebugLog.logOverlapInvalidation(entry1, entry2);
                HazeRepositioner.logRoutes(entry1, entry2);
            }
        }
    }

    private void applyPositionFilter(List<HazeEntry> entries, ResultConsumer consumer) {
        HazeDebugLog.logIntersectCheck();
        // checked only decides whether the closing log call happens.
        ArrayList<Rect> checked = new ArrayList<>();
        for (HazeEntry entry : entries) {
            // Only placed entries that have a variant value and a valid segment are tested.
            if (HazeRepositioner.isUnavailable(entry) || entry.getPosition() == null || entry.getVariantValue() == null || !entry.getSegment().isValid()) continue;
            checked.add(this.rects.get(entry));
            // The checker receives this entry's rectangle and the camera, and the consumer then
            // runs it over the routes. visible being true means a route crosses the rectangle, so
            // the entry loses its placement.
            this.viewportChecker.setViewport(this.rects.get(entry), this.camera);
            consumer.accept(this.viewportChecker);
            if (!this.viewportChecker.visible) continue;
            entry.setState(HazeState.INVALID_POSITION);
            HazeDebugLog.logIntersectionInvalidation(entry);
            HazeRepositioner.logRoutes(entry);
        }
        if (!checked.isEmpty()) {
            HazeDebugLog.logIntersectCheck();
        }
    }

    private static boolean isUnavailable(HazeEntry entry) {
        return entry.getState() == HazeState.LIVE_NOT_IN_VIEW || entry.getState() == HazeState.INVALID_POSITION;
    }
}
