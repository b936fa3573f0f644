/*
 * Combines the boolean toggle, the HazeRenderer list callback and point picking. It adds calls to
 * set a RouteToken request, reset, react to camera changes, and take a FontAtlas, RouteBounds and
 * StyleProvider. It also returns HazeRenderer items for a RouteSupport.
 */
package com.welrira.opengl.api;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.Camera;
import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.RouteSupport;
import com.welrira.opengl.StyleProvider;

import java.util.List;

public interface RouteOverlay extends BooleanListener, HazeBatchListener, PointPicker {
    List<HazeRenderer> getRouteItems(RouteSupport routeSupport);
    void reset();
    void setRequest(RouteToken request);
    void onCameraChanged(Camera camera);
    void attach(FontAtlas fontAtlas);
    void apply(RouteBounds bounds);
    void update(StyleProvider styleProvider);
}
