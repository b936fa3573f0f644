/*
 * Adds an automatic zoom value that overrides the explicit zoom while it is set. updateTarget runs
 * only when more than 5 seconds have passed since the last explicit setZoom. It derives a
 * preferred scale from 1.5 times militers, rounded up to a scale step and kept above a minimum
 * chosen by look-ahead hysteresis. The result is capped at the explicit zoom and stored in
 * autoValue. An explicit setZoom clears autoValue, and getZoom returns autoValue whenever one is
 * present.
 */
package com.welrira.ui.model.autozoom;

import android.os.SystemClock;

import com.welrira.configuration.MapScales;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Thresholds;

public final class AutoZoomState extends ZoomState {
    private long lastResetTime;
    private long lastUpdateTime;

    private double anchor = 0.0;

    private boolean firstSample;
    public int selectedIndex = -1;

    private final Thresholds thresholds = new Thresholds();

    public Float autoValue;

    public AutoZoomState(float zoom, DefaultSettingsStore store) {
        super(zoom, store);
    }

    @Override
    final boolean setZoom(float v) {
        lastUpdateTime = SystemClock.elapsedRealtime();
        final boolean hadAutoValue = autoValue != null;
        autoValue = null;
        // Reports a change if either the clamped explicit zoom moved or an auto value was dropped,
        // because getZoom's result changes in both cases.
        return super.setZoom(v) || hadAutoValue;
    }

    @Override
    public final float getZoom() {
        return autoValue != null ? autoValue : super.getZoom();
    }

    /**
     * Returns true only when autoValue was set to a new value or cleared, which means getZoom's
     * result may differ.
     */
    final boolean updateTarget(float militers, float lookAheadMeters, int limit) {
        final boolean result;
        if (SystemClock.elapsedRealtime() > lastUpdateTime + 5 * 1000L) {
            // Within 10 seconds of the last time autoValue was first set or lowered, a larger
            // preferred value is held back.
            final boolean recentlyReset = SystemClock.elapsedRealtime() <= lastResetTime + 10 * 1000L;
            if (this.selectedIndex != limit) {
                // A new limit re-anchors to the current militers. firstSample is true only for the
                // first limit after construction, while selectedIndex is still -1.
                firstSample = this.selectedIndex == -1;
                anchor = militers;
                this.selectedIndex = limit;
            }
            final double distance = anchor - militers;
            // A drop in militers below 0.2 since the anchor counts as a small change. For example,
            // anchor 1.0 and militers 0.9 give a distance of 0.1, so the change is small.
            final boolean smallChange = !firstSample && distance < 0.2;
            // hysteresis on the look-ahead distance decides the minimum scale step
            final Thresholds thresholds = this.thresholds;
            final double lookAhead = lookAheadMeters;
            // The flag turns off below primary minus secondary and on above primary plus
            // secondary. Between those bounds it keeps its state, so the minimum scale does not
            // flicker.
            if (thresholds.enabled) {
                if (lookAhead < thresholds.primaryLimit - thresholds.secondaryLimit)
                    thresholds.enabled = false;
            } else if (thresholds.primaryLimit + thresholds.secondaryLimit < lookAhead) {
                thresholds.enabled = true;
            }
            final float minimum = thresholds.enabled ? MapScales.scaleValues[3] : MapScales.scaleValues[2];
            final float preferred = Math.max(minimum, CameraSettingsModel.ceilingStep(1.5f * militers, MapScales.scaleValues));
            // A preferred value above the current zoom is rejected while the hold is active or the
            // change is small.
            if (preferred > getZoom() && (recentlyReset || smallChange)) {
                final String tag = CameraSettingsModel.TAG;
                final Object[] args = {recentlyReset, smallChange};
                result = false;
            } else {
                // When the result would rise above the current auto value, militers is first
                // reduced by lookAhead/180. For example, militers 2 and lookAhead 180 give
                // (2-1)*1.5 = 1.5, which is rounded up to a step.
                final float candidate = autoValue != null && preferred > autoValue
                        ? CameraSettingsModel.ceilingStep((militers - (float) (0.005555555555555556 * lookAheadMeters)) * 1.5f, MapScales.scaleValues)
                        : preferred;
                // Keeps the target between the hysteresis minimum and the explicit zoom.
                final float target = Math.max(minimum, Math.min(this.zoom, candidate));
                if (target == zoom) {
                    final String tag = CameraSettingsModel.TAG;
                    final Object[] args = {target};
                    // A target equal to the explicit zoom needs no override, so autoValue is
                    // cleared.
                    result = clearAutoValue();
                } else {
                    final String tag = CameraSettingsModel.TAG;
                    final Object[] args = {target};
                    final Float current = autoValue;
                    if (current != null && current == target) {
                        result = false;
                    } else {
                        // Starting or lowering the override stamps lastResetTime, which begins the
                        // 10-second hold.
                        if (current == null || target < current)
                            lastResetTime = SystemClock.elapsedRealtime();
                        autoValue = target;
                        result = true;
                    }
                }
            }
        } else {
            final String tag = CameraSettingsModel.TAG;
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when an auto value was actually removed.
     */
    final boolean clearAutoValue() {
        if (autoValue != null) {
            autoValue = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return super.toString() + " auto=" + this.autoValue + " t=" + (SystemClock.elapsedRealtime() - lastUpdateTime);
    }

    @Override
    public final void save() {
        super.save();
        settings.putFloat(RegistryKeys.MAP_ZOOM_AUTO_VALUE, this.zoom);
    }
}
