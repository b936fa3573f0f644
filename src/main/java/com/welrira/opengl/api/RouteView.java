/*
 * Adds the route-label life cycle to batch, boolean and pick listening: take a font, restyle,
 * follow camera changes, apply bounds and a request, reset, and hand out renderers for a given
 * support.
 */
package com.welrira.opengl.api;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.Camera;
import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.RouteSupport;
import com.welrira.opengl.StyleProvider;

import java.util.List;

/**
 * The route labels shown over the map: which route they describe, the camera and view they are
 * laid out for, and the renderers built for them.
 */
public interface RouteView extends HazeBatchListener, BooleanListener, PointPicker {
    List<HazeRenderer> getRouteItems(RouteSupport support);

    void reset();

    void attach(FontAtlas font);

    void update(StyleProvider style);

    void onCameraChanged(Camera camera);

    void apply(RouteBounds bounds);

    void setRequest(RouteToken request);
}
