/*
 * Contract for a map controller that hosts the map views and passes camera, mode, route, marker
 * and navigation changes to the renderer, and also takes the ModeListener hold and light calls.
 * BaseMapController implements the camera, mode and hold parts; MapViewportListener receives the
 * outcome of placing a target on the map.
 */
package com.welrira.ui.glmap;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.BinderObserver;
import com.welrira.ui.model.ModelBinder;
import com.welrira.ui.model.WorkIndicatorModel;

import java.util.List;

public interface MapViewport extends ModeListener {

    /**
     * In BaseMapController this steps the camera zoom up and returns the new value rather than
     * reading a stored level.
     */
    float getZoom();

    void setMode(boolean enabled);

    /**
     * In BaseMapController this steps the camera zoom down and returns the new value; no bearing
     * is read.
     */
    float getBearing();

    void toggle3dMode();

    /**
     * BaseMapController returns true only for a real zoom above 20 once its hold has expired.
     */
    boolean canAutoResume(float desiredZoom);

    void setCentered(boolean centered);

    void setSuspended(boolean suspended);

    ModelBinder<WorkIndicatorModel> createBinder(Handler uiHandler, BinderObserver observer);

    View createOverlayView(Context context, View mapSurface, PanListener dragTarget);

    boolean isOverlayShown(View overlayView);

    void attachViews(View overlayView, View mapSurface);

    void dockView(View overlayView);

    void detachView(View overlayView);

    void onLocation(TrackedLocation.LocationSample currentLocation);

    void setCompass(boolean visible);

    void setTrafficVisible(boolean visible);

    void setNightMode(boolean enabled);

    void setSimpleMode(boolean advanced);

    void setLocked(boolean locked);

    void resetView();

    void applyScale(float scale);

    void applyTilt(float tiltDegrees);

    void applyRouteZoom(GeoLocation routeTarget, float zoom);

    void applyRouteCallback(GeoLocation routeTarget, MapViewport.MapViewportListener listener);

    void applyRouteList(List<FavoriteLocation> experienceRoute, FavoriteLocation foundExperienceRoute);

    void applyWaypoint(RouteAlternatives waypoint);

    void applyStop(RouteToken lightStop);

    void applyRouteItem(FavoriteLocation favorite);

    void applyMarker(Waypoint marker);

    void clearMarker(Waypoint marker);

    void removeMarker(Waypoint waypoint);

    /** Shows or hides the on-road warning icons drawn over the route. */
    void toggleOnroadWarnings();

    void startNavigation();

    void stopNavigation();

    GeoLocation getRouteModel();

    boolean isActive();

    float getLastSpeed();

    public interface MapViewportListener {

        void onTargetSet(GeoLocation target);

        void onTargetMoved(GeoLocation target, float screenX, float screenY);

    }

}
