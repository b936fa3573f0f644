/*
 * Lays out haze billboards by trying four placements around each entry's projected screen point,
 * and records for each placement whether it leaves the viewport, overlaps nearby billboards or
 * covers the main route. onCameraChanged must run before buildLayers, because projection in
 * createInfos and computeVariants dereferences the stored camera and the containment test uses the
 * stored viewport. buildLayers first measures every renderable entry into HazeMetrics. It then
 * checks each entry's placements in order: viewport containment, then overlaps with neighbouring
 * billboards, then, for entries whose segment is not valid, a main-route test run by the supplied
 * ResultConsumer through the shared ViewportVisibilityChecker.
 */
package com.welrira.opengl;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeMetrics;
import com.welrira.opengl.api.HazeVariantSource;
import com.welrira.opengl.api.LayerBuilder;
import com.welrira.opengl.api.ResultConsumer;
import com.welrira.utils.rect.RectRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compute and measure haze layout.
 * Check for components overlapping each other and the main route
 * and infer state of parts of each {@link HazeEntry}.
 **/
public final class HazeLayout implements LayerBuilder {
    private Camera camera;
    private final RectRelation measurer;
    private final ViewportVisibilityChecker layoutPolicy;
    /**
     * Replaced on every buildLayers call. resetMap fills it with one empty variant map per input
     * entry, including non-renderable ones, which therefore stay empty in the returned result.
     */
    private Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> hazeMap;
    /**
     * Spans from (0,0) to the camera view size; for example, a 1080x1920 view gives
     * Rect(0,0,1080,1920).
     */
    private Rect viewport;

    public HazeLayout(RectRelation measurer, ViewportVisibilityChecker layoutPolicy) {
        this.measurer = measurer;
        this.layoutPolicy = layoutPolicy;
    }

    @Override
    public final Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> buildLayers(List<HazeEntry> rawBillBoards, ResultConsumer overlappingChecker) {

        final long visibility = System.currentTimeMillis();
        hazeMap = new HashMap<HazeEntry, Map<EHazeVariant, VisibilityInfo>>();
        final List<HazeMetrics> billBoards = createInfos(rawBillBoards);
        // Must run before the loop, because the puts and reads through hazeMap.get(entry) below
        // would throw on a missing key.
        resetMap(rawBillBoards);
        for (HazeEntry entry : rawBillBoards) {
            if (!isRenderable(entry)) {
                continue;
            }

            final GeoLocation point = entry.getPosition();
            final Rect bounds = entry.getBounds();
            // Always found for a renderable entry, since createInfos filters the same list with
            // the same isRenderable test.
            final HazeMetrics billBoard = findInfo(entry, billBoards);
            final List<HazeMetrics> closestBillBoards = findNeighbours(billBoard, billBoards);
            final Map<EHazeVariant, Rect> variantRects = computeVariants(point, bounds);
            for (Map.Entry<EHazeVariant, Rect> variantEntry : variantRects.entrySet()) {
                final EHazeVariant hazeVariant = variantEntry.getKey();
                final Rect viewRect = variantEntry.getValue();
                long time = System.currentTimeMillis();
                // The negated containment result seeds the new VisibilityInfo. The later, costlier
                // checks run only while isResolved reports neither outsideViewport nor
                // occludingMainRoute.
                final boolean doesViewportContainRect = measurer.contains(viewport, viewRect);
                final VisibilityInfo visibilityInfo = new VisibilityInfo(!doesViewportContainRect);
                hazeMap.get(entry).put(hazeVariant, visibilityInfo);
                long time1 = System.currentTimeMillis();

                if (!isResolved(entry, hazeVariant)) {
                    time = System.currentTimeMillis();
                    markOverlaps(viewRect, hazeVariant, entry, closestBillBoards);
                    time1 = System.currentTimeMillis();
                    if (!isResolved(entry, hazeVariant)) {
                        time = System.currentTimeMillis();
                        // Only entries whose segment reports not valid are tested against the main
                        // route. The checker is reconfigured with this placement's rectangle and
                        // the current camera before the consumer runs it, and its visible field
                        // afterwards says whether the placement covers the route.
                        if (!entry.getSegment().isValid()) {
                            layoutPolicy.setViewport(viewRect, camera);

                            overlappingChecker.accept(layoutPolicy);
                            if (layoutPolicy.visible) {
                                hazeMap.get(entry).get(hazeVariant).occludingMainRoute = true;
                            }
                        }
                        time1 = System.currentTimeMillis();
                    }
                }
            }
        }

        return hazeMap;
    }

    @Override
    public final void onCameraChanged(final Camera newCamera) {
        // Keeps the camera for later projection and rebuilds the viewport rectangle from the new
        // view size.
        this.camera = newCamera;
        viewport = new Rect(0, 0, newCamera.viewport.viewWidth, newCamera.viewport.viewHeight);
    }


    /**
     * Check if we can break the current branch.
     * @param hazeEntry billboard entry
     * @param hazeVariant its variant
     * @return if we can break iterating
     */
    private boolean isResolved(HazeEntry hazeEntry, EHazeVariant hazeVariant) {
        // Throws if no VisibilityInfo has been stored for this entry and variant, so it may only
        // be called after the put in buildLayers.
        final boolean outsideViewport = hazeMap.get(hazeEntry).get(hazeVariant).outsideViewport;
        final boolean occludingMainRoute = hazeMap.get(hazeEntry).get(hazeVariant).occludingMainRoute;

        return outsideViewport || occludingMainRoute;
    }

    private static boolean isRenderable(final HazeEntry entry) {
        // Entries in the LIVE_NOT_IN_VIEW state or without a position get no metrics and no
        // placements.
        return entry.getState() != HazeState.LIVE_NOT_IN_VIEW && entry.getPosition() != null;
    }

    private List<HazeMetrics> createInfos(List<HazeEntry> hazeEntryBounds) {
        final List<HazeMetrics> infos = new ArrayList<HazeMetrics>();
        for (HazeEntry entry : hazeEntryBounds) {
            if (!isRenderable(entry)) {
                continue;
            }

            // The bounds area serves as this billboard's radius term in findNeighbours.
            final float scale = measurer.area(entry.getBounds());
            final Point offset = new Point();
            camera.projectToPoint(entry.getPosition(), offset);
            final Map<EHazeVariant, Rect> variants = computeVariants(entry.getPosition(), entry.getBounds());
            infos.add(new HazeBillboardInfo(scale, offset, variants, entry));
        }

        return infos;
    }

    private void resetMap(final List<HazeEntry> hazeBounds) {
        hazeMap.clear();
        for (HazeEntry entry : hazeBounds) {
            hazeMap.put(entry, new HashMap<EHazeVariant, VisibilityInfo>(4));
        }
    }

    private static HazeMetrics findInfo(final HazeEntry hazeEntry, final List<HazeMetrics> infos) {
        for (final HazeMetrics billBoard : infos) {
            if (billBoard.getEntry() == hazeEntry) {
                return billBoard;
            }
        }

        return null;
    }

    /**
     * Two billboards are neighbours when the squared distance between their projected points is
     * below the square of their summed scales. For example, scales 3 and 4 give a threshold of 49,
     * so points 5 apart in x and 4 in y (41) qualify. The billboard itself is skipped by identity.
     */
    private static List<HazeMetrics> findNeighbours(final HazeMetrics billBoard, final List<HazeMetrics> infos) {
        final List<HazeMetrics> ret = new ArrayList<HazeMetrics>();
        final float scale = billBoard.getScale();
        final Point offset = billBoard.getOffset();
        // find billboards whose screen points are closer than their combined scales
        for (HazeMetrics other : infos) {
            if (other == billBoard) {
                continue;
            }

            final float minDistance = (float) Math.pow(other.getScale() + scale, 2);
            final Point otherOffset = other.getOffset();
            final float dx = Math.abs(offset.x - otherOffset.x);
            final float dy = Math.abs(offset.y - otherOffset.y);
            if (dy * dy + dx * dx < minDistance) {
                ret.add(other);
            }
        }
        return ret;
    }

    /**
     * Each placement is a rectangle the size of the entry's bounds with one corner at the
     * projected point. For example, point (100,200) with 40x20 bounds gives TOP_LEFT
     * (60,180,100,200) and BOTTOM_RIGHT (100,200,140,220).
     */
    private Map<EHazeVariant, Rect> computeVariants(GeoLocation heavyPoint, final Rect size) {
        final Point screenPoint = new Point();
        camera.projectToPoint(heavyPoint, screenPoint);
        final Map<EHazeVariant, Rect> ret = new HashMap<EHazeVariant, Rect>();
        ret.put(EHazeVariant.TOP_LEFT, new Rect(screenPoint.x - size.width(), screenPoint.y - size.height(), screenPoint.x, screenPoint.y));
        ret.put(EHazeVariant.TOP_RIGHT, new Rect(screenPoint.x, screenPoint.y - size.height(), screenPoint.x + size.width(), screenPoint.y));
        ret.put(EHazeVariant.BOTTOM_LEFT, new Rect(screenPoint.x - size.width(), screenPoint.y, screenPoint.x, screenPoint.y + size.height()));
        ret.put(EHazeVariant.BOTTOM_RIGHT, new Rect(screenPoint.x, screenPoint.y, screenPoint.x + size.width(), screenPoint.y + size.height()));

        return ret;
    }

    /**
     * Tests the placement against every placement of every neighbour, so one neighbour can add up
     * to four occluders. The occluders list is created on the first hit, and each hit records the
     * neighbour's geographic position together with the variant that overlapped.
     */
    private void markOverlaps(final Rect bounds, final EHazeVariant hazeVariant, final HazeEntry entry,
                              final List<HazeMetrics> billBoards) {
        for (HazeMetrics info : billBoards) {
            for (final Map.Entry<EHazeVariant, Rect> entry2 : info.getBounds().entrySet()) {
                final EHazeVariant variant2 = entry2.getKey();
                final Rect rect2 = entry2.getValue();
                final boolean intersect = measurer.intersects(bounds, rect2);
                final VisibilityInfo visibilityInfo = hazeMap.get(entry).get(hazeVariant);
                if (intersect) {
                    visibilityInfo.occluded = true;
                    List<HazeVariantSource> occluders = visibilityInfo.occluders;
                    if (occluders == null) {
                        occluders = visibilityInfo.occluders = new ArrayList<HazeVariantSource>();
                    }

                    occluders.add(new PositionedVariant(info.getEntry().getPosition(), variant2));
                }
            }
        }
    }


}
