/*
 * Creates a HazeEntry from a RouteSection, a boolean flag and a RouteToken, and can be handed a
 * FontAtlas through attach.
 */
package com.welrira.opengl.api;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.FontAtlas;
import com.welrira.services.navigation.RouteSection;

public interface HazeBuilder {
    HazeEntry create(RouteSection routeSummary, boolean head, RouteToken request);
    void attach(FontAtlas fontAtlas);
}
