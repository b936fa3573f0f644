/*
 * Recomputes three scale factors on each update from the camera's viewport height and altitude and
 * the passed threshold. unitScale is 2 divided by the view height, e.g. 0.002 for 1000.
 */
package com.welrira.opengl;

import com.welrira.MathUtils;

public final class CameraScaling {
    float unitScale;
    float pixelSize;
    float pixelSpan;

    public final void update(Camera camera, int mapRotation) {
        this.unitScale = 2.0F / camera.viewport.viewHeight;
        double altitude = camera.getHeight();
        this.pixelSize = (float) ((1.0D - Math.sqrt(MathUtils.smoothStep(altitude, 100.0D, mapRotation)) / 4.0D) * Math.min(altitude, mapRotation));
        this.pixelSpan = (float) Math.sqrt(MathUtils.smoothStep(altitude, mapRotation, 5000.0D));
    }
}
