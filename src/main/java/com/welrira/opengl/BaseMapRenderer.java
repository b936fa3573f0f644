/*
 * Declares the calls through which the screen around the map steers the renderer: the indicator
 * area and work type, the overlay icons, compass and tilt. It holds no state of its own;
 * implementations decide how each call changes the drawing.
 */
package com.welrira.opengl;

import android.graphics.Rect;

import com.welrira.services.WorkIndicator;

/**
 * Renderer controls for the screen around the map: the work indicator, the overlay icons and the
 * camera modes.
 */
public interface BaseMapRenderer {
    void toggleOverlayIcons();

    /**
     * The area of the screen the work indicator is drawn in.
     */
    void setIndicatorArea(Rect area);

    void setWorkType(WorkIndicator.WorkType type);

    /**
     * With the compass on, the map turns with the direction of travel.
     */
    void setCompass(boolean enabled);

    /**
     * Turns the tilted (3D) view on or off.
     */
    void setSimpleMode(boolean enabled);
}
