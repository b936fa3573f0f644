/*
 * Declares the commands callers send a map renderer beyond BaseMapRenderer: marking places and
 * route points, choosing and showing routes, toggling day, traffic and route scaling, and steering
 * the camera, with queries for projection and position tests.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.mapview.renderer.CameraFocus;

import java.util.List;

/**
 * Renderer control surface: favorites, waypoints, routes, and camera focus, zoom, tilt and
 * bearing.
 */
public interface MapRendererControls extends BaseMapRenderer {
    void setHighlightedPlace(FavoriteLocation location);
    /**
     * An overload further down adds a locked flag.
     */
    void setDestination(Waypoint waypoint);
    void reset();
    void release();

    void setDaytime(boolean enabled);
    void setTrafficEnabled(boolean visible);
    void setRouteScalingEnabled(boolean visible);

    /**
     * Takes the full favorites list together with the current one.
     */
    void setWaypoints(List<FavoriteLocation> favorites,
                      FavoriteLocation current);
    void setPlaces(List<FavoriteLocation> favorites);
    void setCameraFocus(CameraFocus focus);
    void setAlternatives(RouteAlternatives routes);
    /**
     * Sets the route and its alternatives in one call, where setAlternatives changes only the
     * alternatives.
     */
    void setRoute(RouteDefinition routes, RouteAlternatives alternatives);
    void setOrigin(Waypoint waypoint);
    void setDestination(Waypoint waypoint, boolean locked);
    void selectRoute(RouteToken hash);
    void showLocation(GeoLocation center, float zoom);
    void pick(float width,
                     float height,
                     LabelPlacer labels);
    void animateZoom(float zoom);
    /**
     * Tests a reference location against rendered items within the threshold.
     */
    float updatePosition(GeoLocation reference,
                  float threshold,
                  float z,
                  boolean truePerspective,
                  int count);
    /**
     * Projects a location into xyz; the boolean tells whether the projection succeeded.
     */
    boolean project(float[] xyz, GeoLocation location);

    void setAccuracy(float level);
    void setPinchZoom(boolean tracking);
    void setRouteScale(float angle);
}
