package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.mapview.renderer.CameraFocus;

import java.util.List;

/**
 * Renderer control surface: favorites, waypoints, routes, and camera focus, zoom, tilt and
 * bearing.
 */
public interface MapRenderer2 extends BaseMapRenderer {
    void addFavorite(FavoriteLocation location);
    void addWaypoint(Waypoint waypoint);
    void clear();
    void release();

    void setEnabled(boolean enabled);
    void setRouteVisible(boolean visible);
    void setLabelsVisible(boolean visible);

    void setFavorites(List<FavoriteLocation> favorites,
                      FavoriteLocation current);
    void setFavorites(List<FavoriteLocation> favorites);
    void setFocus(CameraFocus focus);
    void setAlternatives(RouteAlternatives routes);
    void setRoute(RouteDefinition routes, RouteAlternatives alternatives);
    void removeWaypoint(Waypoint waypoint);
    void updateWaypoint(Waypoint waypoint, boolean locked);
    void setHash(HashObject hash);
    void setCenter(GeoLocation center, float zoom);
    void placeLabels(float width,
                     float height,
                     LabelPlacer labels);
    void setZoom(float zoom);
    /**
     * Tests a reference location against rendered items within the threshold.
     */
    float hitTest(GeoLocation reference,
                  float threshold,
                  float z,
                  boolean truePerspective,
                  int count);
    /**
     * Projects a location into xyz; the boolean tells whether the projection succeeded.
     */
    boolean project(float[] xyz, GeoLocation location);

    void setTilt(float level);
    void setTracking(boolean tracking);
    void setBearing(float angle);
}
