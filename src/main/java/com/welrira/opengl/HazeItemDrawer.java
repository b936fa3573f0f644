/*
 * Draws every haze in a batch with an alpha derived from the zoom state and the shared enabled
 * flag, which stays false until setEnabled is called.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.MapRenderer;
import com.welrira.opengl.api.RenderBatch;

import java.util.List;

final class HazeItemDrawer implements RenderBatch {

    private boolean enabled;

    @Override
    public final void render(final byte pass,
            final List<HazeRenderer> hazes,
            final MapRenderer mapRenderer, final Camera camera, final CameraZoom zoom) {
        for (HazeRenderer haze : hazes) {
            // Product of zoom level, scale factor and computed scale, recomputed for each haze;
            // for example 2 × 0.5 × 0.8 gives 0.8.
            final float alpha = zoom.zoomLevel * zoom.scaleFactor * zoom.computeScale();
            Object[] objArray = new Object[5];
            objArray[0] = (alpha);
            objArray[1] = (zoom.zoomLevel);
            objArray[2] = (zoom.scaleFactor);
            objArray[3] = (zoom.distanceFactor);
            objArray[4] = (zoom.computeScale());
            haze.draw(pass, mapRenderer, camera, alpha, enabled);
        }
    }

    @Override
    public final void setEnabled(boolean value) {
        enabled = value;
    }
}
