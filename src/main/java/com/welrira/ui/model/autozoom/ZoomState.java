/*
 * Holds an explicit map zoom value and persists it to the settings store. setZoom clamps the
 * requested value to the configured scale values and reports whether the stored zoom changed. The
 * subclass combines that flag with its own auto-value state.
 */
package com.welrira.ui.model.autozoom;

import com.welrira.configuration.MapScales;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public class ZoomState {
    protected float zoom;
    protected final DefaultSettingsStore settings;

    ZoomState(float zoom, DefaultSettingsStore settings) {
        this.zoom = zoom;
        this.settings = settings;
    }

    boolean setZoom(float v) {
        final float clampedValue = CameraSettingsModel.clampToScale(v, MapScales.scaleValues);
        // The comparison uses the clamped value, so a request that clamps to the current zoom
        // reports no change.
        final boolean result = this.zoom != clampedValue;
        this.zoom = clampedValue;
        return result;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "Zoom: v=" + this.zoom;
    }

    public void save() {
        settings.putFloat(RegistryKeys.MAP_ZOOM_EXPLICIT_VALUE, zoom);
    }
}
