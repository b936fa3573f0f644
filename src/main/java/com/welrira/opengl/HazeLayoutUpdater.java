/*
 * Places route labels for a frame by running up to a fixed number of rounds of pinpoint search and
 * variant selection, then decides whether to keep the new layout or roll back to the earlier one.
 * filter is the entry point. It notifies the solver when the label set changes, gives one copy of
 * the camera to the pinpoint finder and the layer builder, demotes labels that fell off screen,
 * and refines positions. originalPositions and routeIndices hold the state from before refinement,
 * which the rollback decision uses. filter reads the stored camera, so onCameraChanged must run
 * first.
 */
package com.welrira.opengl;

import android.graphics.Point;
import android.util.Pair;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.LabelMapListener;
import com.welrira.opengl.api.LayerBuilder;
import com.welrira.opengl.api.LayoutSolver;
import com.welrira.opengl.api.ResultConsumer;
import com.welrira.opengl.api.RouteBounds;
import com.welrira.opengl.api.RouteFilter;
import com.welrira.opengl.api.ViewRenderer;
import com.welrira.services.core.StatsCounter;
import com.welrira.services.navigation.RouteSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HazeLayoutUpdater implements RouteFilter {

    /**
     * Position and variant of each label before the current refinement, read by isNearOriginal and
     * restorePositions; the entries for the valid labels are rewritten on each filter call.
     */
    private final Map<HazeEntry, Pair<GeoLocation, EHazeVariant>> originalPositions = new HashMap<HazeEntry, Pair<GeoLocation, EHazeVariant>>();

    private final ViewRenderer pinpointFinder;
    private final LayerBuilder labelUpdater;
    private final LabelMapListener variantResolver;
    private final LayoutSolver solver;

    private final DescendingHeightComparator itemComparator = new DescendingHeightComparator();
    /**
     * Solver index for each route request, captured before solver.refresh and compared afterwards
     * by hasStaleVariants.
     */
    private final Map<RouteToken, Integer> routeIndices = new HashMap<RouteToken, Integer>();

    private Camera camera;
    private List<HazeEntry> previousItems;

    public HazeLayoutUpdater(ViewRenderer pinpointFinder, LayerBuilder labelUpdater, LabelMapListener variantResolver, LayoutSolver solver) {
        this.pinpointFinder = pinpointFinder;
        this.labelUpdater = labelUpdater;
        this.variantResolver = variantResolver;
        this.solver = solver;
    }

    @Override
    public final void onCameraChanged(final Camera camera) {
        this.camera = camera;
    }

    @Override
    public final void apply(final RouteBounds routeProcessor) {
        pinpointFinder.apply(routeProcessor);
    }

    @Override
    public final List<HazeEntry> filter(final List<HazeEntry> items, final RouteSection routeSection, final boolean addVariants) {
        boolean isChanged;

        // Order is ignored. The lists count as unchanged when the sizes match and every new item
        // is in the previous list, so [A, B] after [B, A] does not notify the solver.
        if ((previousItems == null) && (items == null)) {
            isChanged = false;
        } else if ((previousItems == null) || (items == null)) {
            isChanged = true;
        } else if (items.size() != previousItems.size()) {
            isChanged = true;
        } else {
            isChanged = false;
            for (final HazeEntry item : items) {
                if (!previousItems.contains(item)) {
                    isChanged = true;
                    break;
                }
            }
        }

        previousItems = items;

        if (isChanged) {
            solver.accept(items);
        }

        final long start = System.currentTimeMillis();
        final Camera copy = new Camera(camera);

        pinpointFinder.onCameraChanged(copy);
        labelUpdater.onCameraChanged(copy);

        Collections.sort(items, itemComparator);

        final Point screenPoint = new Point();

        for (final HazeEntry item : items) {
            // A valid label whose position no longer projects onto the screen is demoted, so the
            // refinement below searches for a new spot for it.
            if (item.getState() == HazeState.VALID_POSITION && !camera.projectToPoint(item.getPosition(), screenPoint)) {
                item.setState(HazeState.INVALID_POSITION);
                HazeDebugLog.logPinpointOutside(item);
                logItems(new ArrayList<HazeEntry>());
            }
        }

        final ResultConsumer consumer = routeSection.geometry.renderer;

        logItems(items);

        if (addVariants) {
            final List<HazeEntry> validList = filterValid(items);
            recordOriginalPositions(validList);
            // The valid labels are first re-placed on their own with up to 3 rounds. They are then
            // marked valid again, so the later pass over all items skips them in the pinpoint
            // search and works only on the labels that were already invalid.
            markInvalid(validList);
            refinePositions(validList, consumer, true);
            markValid(validList);

            // The new placement is undone if any label ended without a position or variant, or if
            // every label stayed within 30% of the smaller viewport side of where it was. It is
            // kept only when all labels were placed and at least one moved farther. The
            // short-circuit order matters, because isNearOriginal projects the current positions
            // and so runs only once none is missing.
            if (hasMissingPosition(validList) || isNearOriginal(validList)) {
                restorePositions(validList);
            }

            refinePositions(items, consumer, true);
        } else {
            final List<HazeEntry> validList = filterValid(items);
            recordOriginalPositions(validList);
            // Indices must be captured before solver.refresh so that hasStaleVariants can tell
            // whether the refresh changed them.
            snapshotPositions(validList);
            solver.refresh();
            markInvalid(validList);

            refinePositions(items, consumer, false);

            final List<HazeEntry> newValid = filterValid(items);
            // Rolls back only when the same labels are valid, their solver indices are unchanged
            // and each one stayed near its original point.
            if (!needsRefresh(validList, newValid)) {
                restorePositions(validList);
            }
        }
        Object[] objArray = new Object[1];
        objArray[0] = (System.currentTimeMillis() - start);
        return items;
    }

    /**
     * True when the valid set changed in size or membership, when any solver index changed, or
     * when some label moved beyond the 30% threshold.
     */
    private boolean needsRefresh(List<HazeEntry> old, List<HazeEntry> refreshed) {
        if (old.size() != refreshed.size()) {
            return true;
        }

        Set<HazeEntry> oldSet = new HashSet<HazeEntry>(old);
        for (HazeEntry item : refreshed) {
            if (!oldSet.contains(item)) {
                return true;
            }
        }

        return hasStaleVariants(refreshed) ? true : !isNearOriginal(old);
    }

    /**
     * Called from needsRefresh only after the membership check, so each label's request has an
     * entry written by snapshotPositions; the Integer values are compared with equals, not by
     * reference.
     */
    private boolean hasStaleVariants(List<HazeEntry> items) {
        for (HazeEntry item : items) {
            if (!routeIndices.get(item.getSegment().getRequest()).equals(solver.getIndex(item))) {
                return true;
            }
        }
        return false;
    }

    private boolean isNearOriginal(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            final GeoLocation originalPinpoint = originalPositions.get(item).first;
            final GeoLocation currentPinpoint = item.getPosition();
            final Point originalScreen = camera.toScreenPoint(originalPinpoint);
            final Point currentScreen = camera.toScreenPoint(currentPinpoint);
            final float[] screenDistance = { originalScreen.x - currentScreen.x, originalScreen.y - currentScreen.y };
            final double length = Math.sqrt(Math.pow(screenDistance[0], 2) + Math.pow(screenDistance[1], 2));

            final int viewportMinDim = (camera.viewport.viewWidth < camera.viewport.viewHeight) ? camera.viewport.viewWidth : camera.viewport.viewHeight;
            // The threshold is 30% of the smaller viewport side. For 1080×1920 it is 324 px, so a
            // label moved 200 px counts as near. An empty list returns true.
            final float threshold = viewportMinDim * 0.3f;

            if (length > threshold) {
                return false;
            }
        }

        return true;
    }

    /**
     * Needs an originalPositions entry for each item, which recordOriginalPositions adds earlier
     * in the same filter call.
     */
    private void restorePositions(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            final GeoLocation original = originalPositions.get(item).first;
            item.setVariant(originalPositions.get(item).second);
            item.setPosition(original);
        }
    }

    private static void markValid(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            item.setState(HazeState.VALID_POSITION);
        }
    }

    private static void markInvalid(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            item.setState(HazeState.INVALID_POSITION);
        }
    }

    private static boolean hasMissingPosition(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            if (item.getPosition() == null || item.getVariantValue() == null) {
                return true;
            }
        }
        return false;
    }

    private static List<HazeEntry> filterValid(List<HazeEntry> items) {
        final List<HazeEntry> valid = new ArrayList<HazeEntry>();
        for (final HazeEntry item : items) {
            if (item.getState() == HazeState.VALID_POSITION) {
                valid.add(item);
            }
        }
        return valid;
    }

    private static void logItems(List<HazeEntry> items) {
        if (items != null) {
            for (final HazeEntry item : items) {
                String ric = "szd --> route: [rt]: " + item.getSegment().getRequest().hash + ", [q]: " + ((item.getSegment().getDuration() != null) ? item.getSegment().getDuration() : "quality is null") + ", [position]: ";


                if (item.getPosition() != null) {
                    ric += item.getPosition().getLatitude() + ", " + item.getPosition().getLongitude();
                } else {
                    ric += "null pinpoint";
                }
                ric += ", [variant]: " + item.getVariantValue();
            }
        }
    }

    /**
     * isWorkerThread is passed to the pinpoint finder as its addVariants flag. It chooses between
     * the route-walk search with 3 rounds and the solver search with 6 rounds. reset clears the
     * finder's resume indices for each label, so every call starts walking from the leg start.
     */
    private void refinePositions(List<HazeEntry> validItems, ResultConsumer consumer, boolean isWorkerThread) {
        int i = 0;
        pinpointFinder.reset();
        int maxRetries = isWorkerThread ? 3 : 6;

        while (i < maxRetries) {
            new StringBuilder("szd --> BEFORE iteration ")
                    .append(i)
                    .append(" findNewVariantsAndPinpoints");

            logItems(validItems);
            pinpointFinder.filter(validItems, isWorkerThread);
            // Each round lets the finder move the invalid labels, builds visibility for each
            // variant, and passes the result to variantResolver. Labels that then have both a
            // position and a variant are marked valid.
            final Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> newVariants = labelUpdater.buildLayers(validItems, consumer);
            variantResolver.accept(newVariants);
            markValidWhereComplete(validItems);

            new StringBuilder("szd --> AFTER iteration ")
                    .append(i)
                    .append(" findNewVariantsAndPinpoints");

            logItems(validItems);

            if (allValid(validItems)) {
                break;
            }

            ++i;
        }

        final StatsCounter stats = StatsCounter.getInstance();
        // On an early break i is one less than the number of rounds run, so the counter grows by 1
        // when the first round succeeds. When all rounds run it grows by maxRetries + 1, which is
        // 4 or 7.
        stats.retryCount += i + 1;
    }

    /**
     * Only promotes labels; one that still lacks a position or variant keeps its current state.
     */
    private static void markValidWhereComplete(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            if (item.getPosition() != null && item.getVariantValue() != null) {
                item.setState(HazeState.VALID_POSITION);
            }
        }
    }

    private static boolean allValid(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            if (item.getState() == HazeState.INVALID_POSITION) {
                return false;
            }
        }
        return true;
    }

    private void snapshotPositions(List<HazeEntry> items) {
        for (final HazeEntry item : items) {
            routeIndices.put(item.getSegment().getRequest(), solver.getIndex(item));
        }
    }

    private void recordOriginalPositions(List<HazeEntry> items) {
        for (HazeEntry item : items) {
            originalPositions.put(item, new Pair<GeoLocation, EHazeVariant>(item.getPosition(), item.getVariantValue()));
        }
    }
}
