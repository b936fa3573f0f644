/*
 * Turns a tap on the map into a route switch. onRouteEvent stores the main route and its
 * alternatives, and onPointSelected asks the current PointPicker for on-screen rectangles.
 * onRectsLoaded then picks a route, first by a rectangle hit and otherwise by distance to the
 * route geometry. A new choice becomes selectedRoute and goes to the NavigationEventListener in
 * ROUTE mode, or to the map manager's tripStore in ALTERNATIVES mode. applyStyle and setCamera
 * must have run before any tap is handled.
 */
package com.welrira.ui.navigator;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.Camera;
import com.welrira.opengl.NearestPointTracker;
import com.welrira.opengl.api.PointPicker;
import com.welrira.services.map.MapDataListener;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapViewMode;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.navigator.listeners.NavigationEventListener;

import java.util.HashMap;
import java.util.Map;

public final class RouteTapSwitcher implements MapNavigatorView {
    private final MapManager mapManager;
    /**
     * Shared scratch object: findNearestRoute resets its fields before each route's geometry is
     * rendered into it, then reads distance afterwards.
     */
    private final NearestPointTracker pickBuffer;
    private final NavigationEventListener switchListener;
    private Camera cameraState;
    private RouteSection mainRoute;
    /**
     * The route the user last chose. Tapping it again changes nothing, and when it is unset it
     * falls back to the first standard alternative.
     */
    private RouteSection selectedRoute;
    private RouteAlternatives alternatives;
    private PointPicker picker;

    /**
     * Refreshed from mapManager.tripStore on every tap, and used by onRectsLoaded to announce a
     * pick in ALTERNATIVES mode.
     */
    private MapDataListener mapLayer;
    public RouteTapSwitcher(MapManager mapManager, NearestPointTracker pickBuffer, NavigationEventListener switchListener) {
        this.mapManager = mapManager;
        this.pickBuffer = pickBuffer;
        this.switchListener = switchListener;
    }

    @Override
    public final void onRouteEvent(RouteDefinition route, RouteAlternatives info) {
        new StringBuilder("RouteTapSwitcher --> main route and/or live routes has changed, lives: ")
                .append(info != null ? info.liveRoutes.size() : -1)
                .append(", alternatives: ")
                .append(info != null ? info.standardRoutes.size() : -1);

        // A null route clears mainRoute but keeps the previous selection.
        if (route != null) {
            this.selectedRoute = route;
        }
        this.mainRoute = route;
        this.alternatives = info;
    }

    @Override
    public final void onPointSelected(Point point) {
        mapLayer = mapManager.tripStore;
        final MapViewMode mode = this.mapManager.getViewMode();
        // Picking only runs in alternatives or route mode once a layer, picker, camera and alternatives are
        // all set. The picker calls back onRectsLoaded.
        if ((mapLayer != null && picker != null && cameraState != null && alternatives != null) && (mode == MapViewMode.ALTERNATIVES || mode == MapViewMode.ROUTE)) {
            picker.onPointPicked(point, this);
        }
    }

    @Override
    public final void applyStyle(PointPicker picker) {
    this.picker = picker;
    }

    @Override
    public final void setCamera(Camera cameraState) {
    this.cameraState = cameraState;
    }

    @Override
    public final void onRectsLoaded(Point point, Map<RouteToken, Rect> rects) {
        final MapViewMode mode = this.mapManager.getViewMode();
        final Camera camera = this.cameraState;
        // With no selection yet, the first standard alternative counts as selected, so tapping it
        // yields no switch.
        if (this.selectedRoute == null) {
            this.selectedRoute = this.alternatives.standardRoutes.get(0);
        }

        // Candidates keyed by token. Without live routes this is every standard alternative. With
        // live routes it is only the first standard alternative, or the main route when there is
        // none, plus every live route.
        final Map<RouteToken, RouteSection> hashToRouteMap = new HashMap<RouteToken, RouteSection>();
        if (alternatives != null) {
            if (this.alternatives.liveRoutes.isEmpty()) {
                for (final RouteSection section : this.alternatives.standardRoutes) {
                    hashToRouteMap.put(section.routeInfo, section);
                }
            }
            else {
                if (this.alternatives.standardRoutes.isEmpty()) {
                    hashToRouteMap.put(this.mainRoute.routeInfo, this.mainRoute);
                }
                else {
                    final RouteSection section2 = this.alternatives.standardRoutes.get(0);
                    hashToRouteMap.put(section2.routeInfo, section2);
                }
                for (final RouteSection section : this.alternatives.liveRoutes) {
                    hashToRouteMap.put(section.routeInfo, section);
                }
            }
        }

        final RouteToken selectedHash = findTappedRoute(hashToRouteMap, rects, point);
        RouteToken nearestHash;
            // A rectangle hit on the route that is already selected ends with no switch; only a
            // miss falls back to the distance search.
            if (selectedHash != null) {
                if (this.selectedRoute == hashToRouteMap.get(selectedHash)) {
                    nearestHash = null;
                } else {
                    nearestHash = selectedHash;
                }
            } else {
                nearestHash = this.findNearestRoute(hashToRouteMap, point, camera);
            }
            // The listener and the map layer hear about a route only when the choice differs from
            // the current selection.
            if (nearestHash != null) {
                this.selectedRoute = hashToRouteMap.get(nearestHash);
                if (mode == MapViewMode.ROUTE) {
                    this.switchListener.onNavigationEvent(hashToRouteMap.get(nearestHash));
                } else if (mode == MapViewMode.ALTERNATIVES) {
                    this.mapLayer.onMapData(nearestHash);
                }
            }
        new StringBuilder("RouteTapSwitcher --> max tap distance: ")
                .append(tapDistance(camera));
        new StringBuilder("RouteTapSwitcher --> searching in route list: ")
                .append(hashToRouteMap.size())
                .append(", for index: ")
                .append(nearestHash);
    }

    /**
     * Returns the token of the first candidate, in HashMap iteration order, whose screen rectangle
     * contains the tap, or null when none does. Candidates without a rectangle are skipped.
     */
    private static RouteToken findTappedRoute(final Map<RouteToken, RouteSection> hashToRouteMap, final Map<RouteToken, Rect> rectMap, final Point point) {
        RouteToken tappedRouteId = null;
        for (final Map.Entry<RouteToken, RouteSection> entry : hashToRouteMap.entrySet()) {
            final RouteSection section = entry.getValue();
            if (rectMap.containsKey(section.routeInfo) && rectMap.get(section.routeInfo).contains(point.x, point.y)) {
                tappedRouteId = section.routeInfo;
                break;
            }
        }
        return tappedRouteId;
    }

    /**
     * Measures each candidate's distance to the tap, then keeps the group closest to it. Returns
     * null when no candidate enters the group, when the closest lies beyond tapDistance, or when
     * the group holds the current selection. Otherwise it prefers a route without live data and,
     * among live routes only, the one with the largest travelTime.
     */
    private RouteToken findNearestRoute(final Map<RouteToken, RouteSection> hashToRouteMap, final Point point, final Camera camera) {
        final Map<RouteSection, Double> minDistanceMap = new HashMap<RouteSection, Double>();
        for (final Map.Entry<RouteToken, RouteSection> entry : hashToRouteMap.entrySet()) {
            final RouteSection section = entry.getValue();
            this.pickBuffer.camera = camera;
            this.pickBuffer.center = point;
            // Reset before every section, so values from the previous route cannot leak into this
            // one's result.
            this.pickBuffer.minDistance = Double.MAX_VALUE;
            this.pickBuffer.nearestPoint = null;
            this.pickBuffer.distance = Double.NaN;
            section.geometry.renderer.accept(this.pickBuffer);
            minDistanceMap.put(section, this.pickBuffer.distance);
        }
        // Keep the routes whose distance to the tap is within 0.5 of the smallest one
        final Map<RouteSection, Double> distanceMap = new HashMap<RouteSection, Double>();
        for (final Map.Entry<RouteSection, Double> entry2 : minDistanceMap.entrySet()) {
            final RouteSection routeSection = entry2.getKey();
            final Double actualDistance = entry2.getValue();
            if (actualDistance != Double.NaN) {
                // Example: distances 3.2, 3.5 and 9, in any order, leave 3.2 and 3.5. The minimum
                // of an empty map is Double.MAX_VALUE, so the first finite distance always enters.
                final double mainDistance = minValue(distanceMap);
                final boolean equal = Math.abs(actualDistance - mainDistance) < 0.5;
                if (equal) {
                    distanceMap.put(routeSection, actualDistance);
                } else if (actualDistance < mainDistance) {
                    distanceMap.clear();
                    distanceMap.put(routeSection, actualDistance);
                }
            }
        }
        if (distanceMap.isEmpty()) {
            return null;
        }
        if (minValue(distanceMap) > tapDistance(camera)) {
            return null;
        }
        if (distanceMap.containsKey(this.selectedRoute)) {
            return null;
        }
        // The selectedRouteSection == null test makes the first entry win whatever max starts at.
        // A later entry replaces it only with a strictly larger travelTime.
        double max = Double.MIN_VALUE;
        RouteSection selectedRouteSection = null;
        for (final Map.Entry<RouteSection, Double> entry3 : distanceMap.entrySet()) {
            final RouteSection section2 = entry3.getKey();
            // A candidate without live route data is returned at once, ahead of any live route.
            if (section2.getData().liveRouteData == null) {
                return section2.routeInfo;
            }
            final double currentETA = section2.getData().travelTime;
            if (selectedRouteSection == null || currentETA > max) {
                max = currentETA;
                selectedRouteSection = section2;
            }
        }
        return selectedRouteSection.routeInfo;
    }

    /**
     * Returns Double.MAX_VALUE for an empty map, which findNearestRoute relies on while its group
     * is still empty.
     */
    private static double minValue(final Map<RouteSection, Double> minDistanceMap) {
        double minValue = Double.MAX_VALUE;
        for (final Map.Entry<RouteSection, Double> entry : minDistanceMap.entrySet()) {
            final Double aDouble = entry.getValue();
            minValue = (aDouble < minValue) ? aDouble : minValue;
        }
        return minValue;
    }

    /**
     * Largest accepted tap-to-route distance: 10% of the smaller viewport side, truncated. A 1080
     * by 1920 viewport gives 108.
     */
    private static int tapDistance(final Camera camera) {
        return (int) (((camera.viewport.viewWidth < camera.viewport.viewHeight) ? camera.viewport.viewWidth : camera.viewport.viewHeight) * 0.1f);
    }
}
