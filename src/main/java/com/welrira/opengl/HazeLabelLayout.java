/*
 * Computes screen rectangles for route labels. Each entry that has both a position and a variant
 * is projected through the camera. Its bounds are scaled by the shared CameraZoom, and the
 * rectangle is anchored at the projected point on the side its variant names. attach stores the
 * font's text height as the zoom level, and layout updates the zoom from the camera before
 * measuring.
 */
package com.welrira.opengl;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.RectLayout;

import java.util.HashMap;
import java.util.List;

public final class HazeLabelLayout implements RectLayout {

    private final CameraZoom labelStyle;

    public HazeLabelLayout(CameraZoom labelStyle) {
        this.labelStyle = labelStyle;
    }

    @Override
    public final void attach(final FontAtlas resource) {
        labelStyle.zoomLevel = resource.getTextHeight();
    }

    @Override
    public final HashMap<HazeEntry, Rect> layout(final List<HazeEntry> places, final Camera camera) {
        // Refreshes the zoom from this camera so that computeScale matches the frame being laid
        // out.
        labelStyle.update(camera);

        final HashMap<HazeEntry, Rect> layout = new HashMap<HazeEntry, Rect>();

        for (HazeEntry pin : places) {
            if (pin.getPosition() != null && pin.getVariantValue() != null) {
                Rect region = null;
                Point screen = camera.toScreenPoint(pin.getPosition());

                // The variant picks which side of the point the label extends to. For example,
                // bounds of 100×40 at scale 0.5 give 50×20; at screen (200, 300), TOP_LEFT yields
                // (150, 280, 200, 300) and BOTTOM_RIGHT yields (200, 300, 250, 320).
                switch (pin.getVariantValue()) {
                    case TOP_LEFT:
                        final Rect topLeftSize =
                                scaleRect(pin.getBounds(), labelStyle.computeScale());
                        region = new Rect(screen.x - topLeftSize.width(), screen.y
                                - topLeftSize.height(), screen.x, screen.y);
                        break;
                    case TOP_RIGHT:
                        final Rect topRightSize =
                                scaleRect(pin.getBounds(), labelStyle.computeScale());
                        region =
                                new Rect(screen.x, screen.y - topRightSize.height(), screen.x
                                        + topRightSize.width(), screen.y);
                        break;
                    case BOTTOM_RIGHT:
                        final Rect bottomRightSize =
                                scaleRect(pin.getBounds(), labelStyle.computeScale());
                        region =
                                new Rect(screen.x, screen.y, screen.x + bottomRightSize.width(),
                                        screen.y + bottomRightSize.height());
                        break;
                    case BOTTOM_LEFT:
                        final Rect bottomLeftSize =
                                scaleRect(pin.getBounds(), labelStyle.computeScale());
                        region =
                                new Rect(screen.x - bottomLeftSize.width(), screen.y, screen.x,
                                        screen.y + bottomLeftSize.height());
                        break;
                }

                // A variant that matches no case leaves region null, so that entry is left out of
                // the returned map.
                if (region != null) {
                    layout.put(pin, region);
                    HazeDebugLog.logRegionCalculated(pin, region);
                }
            }
        }

        return layout;
    }

    /**
     * Only right and bottom are used, as width and height, so the bounds are read as if anchored
     * at the origin and any left or top offset is dropped.
     */
    private static Rect scaleRect(final Rect original, final float scale) {
        return new Rect(0, 0, Math.round(original.right * scale), Math.round(original.bottom
                * scale));
    }
}
