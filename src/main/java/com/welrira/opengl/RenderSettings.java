/*
 * Bundles a scale value with one freshly built instance of each render helper and an IntervalTimer
 * constructed with 1000. All fields are final, so the set stays fixed for the object's life.
 */
package com.welrira.opengl;

import com.welrira.utils.IntervalTimer;

public final class RenderSettings {
    final float scale;
    public final CameraFrustum pointSprites;
    public final IntervalTimer timer;
    public final LevelFilteredRenderer textures;
    public final IconLayerRenderer lights;
    public final JunctionProvider models;
    public final PlaceCategoryCuller labelsCache;

    public RenderSettings(final float debugScale) {
        this.scale = debugScale;
        this.pointSprites = new CameraFrustum();
        this.timer = new IntervalTimer(1000L);
        this.textures = new LevelFilteredRenderer();
        this.lights = new IconLayerRenderer();
        this.models = new JunctionProvider();
        this.labelsCache = new PlaceCategoryCuller();
    }
}
