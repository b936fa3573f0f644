/*
 * Applies each route result to the map. The snapped position goes to the position model, the
 * bearing toward the next waypoint goes to the compass model, and the location course becomes the
 * viewport tilt before the viewport receives the sample itself. A cleared route puts the tilt back
 * to 0.
 */
package com.welrira.ui.controller;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.glmap.MapViewport;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.DataModel;

import java.util.Collection;

public final class LocationUpdateHandler implements RouteListener {

    private final MapViewport headingView;
    private final DataModel positionModel;
    private CompassModel rotationModel;
    private TrackedLocation.LocationSample location;

    public LocationUpdateHandler(MapViewport headingView, DataModel positionModel, CompassModel rotationModel) {
        this.headingView = headingView;
        this.positionModel = positionModel;
        this.rotationModel = rotationModel;
    }

    @Override
    public void onRouteResult(TrackedLocation location, RouteDefinition routeState, Collection<RouteAction> actions) {
        this.location = location.sample;

        final GeoLocation position = this.location.snapped;
        this.positionModel.setRoute(position);
        // Without a route definition the compass offset keeps its previous value.
        if (routeState != null) {
            final GeoLocation nextWaypointLocation = routeState.nextWaypoint().getLocation();
            this.rotationModel.setOffset((float)FPSphericalProjection.getRotationAngle(position, nextWaypointLocation));
        }

        Float headingAngle = location.sample.info.course;
        // A missing course gives NaN, an infinite course gives 0, and any other course passes
        // through unchanged; for example, a course of 90.0 tilts by 90.0.
        float rotationAngle = (headingAngle == null)
                ? Float.NaN
                : ((Float.isInfinite(headingAngle) ? 0.0f : headingAngle));
        this.headingView.applyTilt(rotationAngle);

        this.headingView.onLocation(this.location);
    }

    @Override
    public void onRouteCleared() {
        this.headingView.applyTilt(0.0f);
    }
}
