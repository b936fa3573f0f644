/*
 * Chooses which live routes are worth snapping. It takes them from the navigation service's
 * current live compound and keeps those whose first split point, or whose last successful snap,
 * lies within 50 m of the latest position. onLocationUpdate stores the position in an
 * AtomicReference, which getRoutes reads on whatever thread calls it. setHistory replaces the
 * stored snap positions under the instance lock. getRoutes returns an empty list when there is no
 * live compound or no position yet.
 */
package com.welrira.ui.location;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.api.RouteCompound;
import com.welrira.ui.location.snapping.SnapResult;
import com.welrira.ui.location.tracking.RouteTracker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches the last successful live route snaps and selects the live routes
 * whose split point or last snap lies near the current position.
 */
public final class LiveSplitPointTracker implements RouteTracker {
    /**
     * Holds the position of the latest successful snap for each live route. It is cleared and
     * rebuilt on every setHistory.
     */
    private final AbstractMap<RouteDefinition, GeoLocation> splitPoints = new HashMap<RouteDefinition, GeoLocation>();

    private final AtomicReference<GeoLocation> currentPosition
            = new AtomicReference<GeoLocation>();

    private final MapManager mapManager;


    public LiveSplitPointTracker(MapManager mapManager) {
        this.mapManager = mapManager;
    }

    @Override
    public final List<RouteDefinition> getRoutes() {
        final List<RouteDefinition> routes = new ArrayList<RouteDefinition>();
        final RouteCompound compound = mapManager.navigationService.getLiveRoute();
        if (compound != null) {
            final List<RouteDefinition> candidates = compound.getRoutes();
            GeoLocation currentPosition = this.currentPosition.get();
            if (currentPosition == null) {
                return routes;
            }
            for(RouteDefinition candidate: candidates) {
                final RouteDefinition route = candidate;
                // verify if we are at the split point of live update
                final int splitPointIndex = route.info.splitLocationsIdxs[0];
                final GeoLocation routeSplitPoint = route.definition.routePoints.landmarks[splitPointIndex];
                // The distance is converted to metres by multiplying by 1000. For example, 0.03
                // becomes 30 m, which is inside the 50 m limit.
                final double distanceFromSplitPointMeters = FPSphericalProjection.distanceApproximated(currentPosition, routeSplitPoint) * 1000;
                new StringBuilder()
                        .append("distance from current position to live's split point: ").append(distanceFromSplitPointMeters)
                        .append(" meters, live token: ").append(route.definition.routeToken);
                final boolean approximatedCoverage = distanceFromSplitPointMeters < 50.0d;
                // A second chance for routes already left behind at the split point: they stay
                // selected while the last snap onto them is within 50 m.
                final boolean previousCoverage = isNearSplitPoint(route, currentPosition);
                if (approximatedCoverage || previousCoverage) {
                    routes.add(route);
                }

            }
        }

        return routes;
    }

    @Override
    public synchronized final void setHistory(List<SnapResult> snaps) {
        // Clearing first means that a route with no successful snap this round loses its stored
        // point. If a route appears twice, its last successful snap wins.
        splitPoints.clear();

        for (SnapResult snap : snaps) {
            if (snap.snappingSucceeded) {
                splitPoints.put(snap.route, snap.snappedPosition);
            }
        }
    }

    private boolean isNearSplitPoint(RouteDefinition live, GeoLocation currentPosition) {
        final GeoLocation splitPoint;
        // Only the lookup is locked. The distance is computed outside the lock on the copied
        // reference.
        synchronized (this) {
            splitPoint = splitPoints.get(live);
        }
        boolean previousCoverage;
        if (splitPoint == null) {
            previousCoverage = false;
        } else {
            final double distanceKilometers = FPSphericalProjection.distanceApproximated(currentPosition, splitPoint);
            final double distanceMeters = distanceKilometers * 1000;
            previousCoverage = distanceMeters < 50.0d;
        }
        return previousCoverage;
    }

    @Override
    public final void onLocationUpdate(boolean anyGpsData, final LocationInfo rawLocation, float previousDistance) {
        // The update is only stored. Selection happens later, when getRoutes is called.
        currentPosition.set(rawLocation.location);
    }

    /**
     * The stored split points and position are kept across a reset.
     */
    @Override
    public final void onReset() {
    }

}
