/*
 * Links navigation progress with camera settings. Route segment updates feed the camera settings
 * model's tracking, and changes in that model go back out as zoom levels to a zoom listener. The
 * constructor registers this object on the model, so model changes reach it from creation on, and
 * a route change resets the model's auto-zoom selection.
 */
package com.welrira.ui.controller;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.ui.event.ModelListener;
import com.welrira.ui.event.ZoomListener;
import com.welrira.ui.model.InfoModel;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.NavigatorListenerAdapter;
import com.welrira.ui.navigator.RouteSegment;

public final class RouteProgressListener extends NavigatorListenerAdapter implements ModelListener {
    private final CameraSettingsModel cameraSettings;
    private final ZoomListener zoomListener;

    public RouteProgressListener(CameraSettingsModel cameraModel, ZoomListener target) {
        this.cameraSettings = cameraModel;
        this.zoomListener = target;
        cameraModel.addObserver(this);
    }

    @Override
    public final void onModelChanged(InfoModel infoModel) {
        // The incoming model is cast to CameraSettingsModel, so any other model type throws. The
        // zoom of its active setting is forwarded.
        float level = ((CameraSettingsModel)infoModel).activeZoom().getZoom();
        this.zoomListener.onZoomChanged(level);
    }

    @Override
    public final void onSegmentsUpdated(RouteSegment[] segments, float progress) {
        // The loop keeps only the first segment and then stops. An empty array leaves first null,
        // and tracking is not updated.
        RouteSegment first = null;

        for(RouteSegment segment : segments) {
            if(first != null) {
                break;
            }

            first = segment;
        }

        if(first != null) {
            float length = (float)first.length;
            CameraSettingsModel settings = this.cameraSettings;
            // Tracking receives the first segment's length as a float, the overall progress and
            // that segment's index.
            settings.onTrackingUpdate(length, progress, first.segmentInfo.index);
        }
    }

    @Override
    public final void onRouteChanged(int routeType, RouteToken routeToken) {
        super.onRouteChanged(routeType, routeToken);
        // -1 resets the auto zoom state's index whenever the route changes.
        this.cameraSettings.autoZoom.selectedIndex = -1;
    }
}
