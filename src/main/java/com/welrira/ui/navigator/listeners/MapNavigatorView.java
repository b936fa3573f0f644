/*
 * Combines the point, rectangle and route-event listener roles into one map view contract that
 * also accepts a Camera and a PointPicker style.
 */
package com.welrira.ui.navigator.listeners;

import com.welrira.opengl.Camera;
import com.welrira.opengl.api.PointPicker;
import com.welrira.services.navigation.api.PointListener;
import com.welrira.services.navigation.api.RectsListener;
import com.welrira.services.navigation.api.RouteEventListener;

public interface MapNavigatorView extends PointListener, RectsListener, RouteEventListener {
    void setCamera(Camera camera);

    void applyStyle(PointPicker style);
}
