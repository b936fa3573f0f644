/*
 * Keeps two zoom states, an automatic one moved by tracking and an optional manual override, and
 * tells observers whenever the visible zoom changes. The constructor loads both from the settings
 * store, converting an old integer level once, and then listens for the auto zoom flag. activeZoom
 * returns the override when there is one and the automatic state otherwise. applyStep sends a
 * requested value to one of the two states by its place in the scale table, and stepUp and
 * stepDown walk that table from the active zoom and save the result. manualOverride decides
 * whether the override survives a return to automatic range.
 */
package com.welrira.ui.model.autozoom;

import com.welrira.MathUtils;
import com.welrira.configuration.MapScales;
import com.welrira.logging.DebugLog;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKey;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.settings.SettingsStore.SettingsListener;
import com.welrira.ui.model.InfoModel;

/**
 * Chooses between a manual zoom state and an automatic one and notifies observers when the visible
 * zoom changes.
 */
public class CameraSettingsModel extends InfoModel implements MapScales, SettingsListener {

    static final String TAG = CameraSettingsModel.class.getSimpleName();

    /**
     * Automatic zoom, changed by tracking updates; it exists for the object's whole life and is
     * returned by activeZoom whenever zoomOverride is null.
     */
    public final AutoZoomState autoZoom;
    /**
     * Manual zoom. Null means the automatic state is active; setZoom creates it and resetZoom
     * drops it.
     */
    public ZoomState zoomOverride;
    /**
     * Whether the manual state is kept when a step lands in automatic range. It is set only when
     * the manual state is created and is cleared by resetZoom.
     */
    public boolean manualOverride = true;
    private final DefaultSettingsStore settings;
    /**
     * Copy of the AUTO_ZOOM setting, refreshed by onChanged; onTrackingUpdate is gated on it.
     */
    public boolean autoZoomEnabled;

    @Override
    public final void onChanged(SettingsStore store, RegistryKey key) {
        // The casts assume this listener is registered only on a DefaultSettingsStore with
        // RegistryKeys keys; any other type throws ClassCastException.
        DefaultSettingsStore settings = (DefaultSettingsStore) store;
        RegistryKeys settingKey = (RegistryKeys) key;

        // Only the auto zoom key is handled; observers are notified only when the flag actually
        // flips.
        if (RegistryKeys.AUTO_ZOOM.equals(settingKey)) {
            final boolean changed = settings.getBoolean(RegistryKeys.AUTO_ZOOM);
            if (this.autoZoomEnabled != changed) {
                autoZoomEnabled = changed;
                notifyObservers();
            }
        }
    }

    /**
     * Settings are read in order (flag, automatic value, manual value), and the listener is added
     * last, so no change callback arrives before both states exist.
     */
    public CameraSettingsModel(DefaultSettingsStore settings) {
        this.settings = settings;
        this.autoZoomEnabled = settings.getBoolean(RegistryKeys.AUTO_ZOOM);
        final float autoZoomValue;
        // An old integer zoom level, if present, indexes scaleValues and is removed so the
        // conversion runs only once.
        if (settings.hasValue(RegistryKeys.MAP_ZOOM_LEVEL)) {
            // For example, a stored level of 2 becomes scaleValues[2]; a level outside the table
            // throws ArrayIndexOutOfBoundsException.
            autoZoomValue = scaleValues[settings.getInt(RegistryKeys.MAP_ZOOM_LEVEL)];
            settings.remove(RegistryKeys.MAP_ZOOM_LEVEL);
        } else {
            autoZoomValue = settings.getFloat(RegistryKeys.MAP_ZOOM_AUTO_VALUE);
        }
        this.autoZoom = new AutoZoomState(autoZoomValue, this.settings);
        // The manual zoom always starts present and kept, so activeZoom returns it until cleared.
        setZoom(settings.getFloat(RegistryKeys.MAP_ZOOM_EXPLICIT_VALUE), true);
        this.settings.addListener(this);
    }

    /**
     * Limits v to the first and last entries of scaleValues; this assumes they are sorted
     * ascending.
     */
    static float clampToScale(final float v, float[] scaleValues) {
        return MathUtils.clamp(v, scaleValues[0], scaleValues[scaleValues.length - 1]);
    }

    // smallest scale step not below v, or the largest step
    static float ceilingStep(final float v, float[] scaleValues) {
        // The linear scan returns the first entry at or above v: with a table of 1, 2, 4 and v = 3
        // it returns 4, and with v = 5 the loop ends and the last entry, 4, is returned.
        for (int i = 0, max = scaleValues.length - 1; i <= max; ++i)
            if (v <= scaleValues[i])
                return scaleValues[i];
        return scaleValues[scaleValues.length - 1];
    }

    /**
     * Forwards a tracking fix to the automatic state; observers hear of it only when updateTarget
     * reports a change.
     */
    public final void onTrackingUpdate(float militers, float lookAheadMeters, int limit) {
        // Tracking updates are ignored while auto zoom is disabled.
        if (this.autoZoomEnabled && autoZoom.updateTarget(militers, lookAheadMeters, limit)) {
            notifyObservers();
        }
    }

    public final void clearAuto() {
        // Only the automatic state is touched, so an existing manual state stays active.
        autoZoom.clearAutoValue();
    }

    public final boolean hasCustomZoom() {
        return zoomOverride != null;
    }

    public final StepResult stepUp() {
        float currentZoom = this.activeZoom().getZoom();
        int i = 0;
        // Finds the first step greater than the current zoom, stopping at the last; the save then
        // goes to whichever state is active afterwards.
        for (int max = scaleValues.length - 1; i < max && !(currentZoom < scaleValues[i]); ++i);
        applyStep(scaleValues[i]);
        this.activeZoom().save();
        // switchMode is true when the new value lies beyond the seventh step, the range that
        // applyStep always sends to the manual state.
        return new StepResult(isNeutralStep(scaleValues[i]), scaleValues[i]);
    }

    public final StepResult stepDown() {
        float currentZoom = this.activeZoom().getZoom();
        int i = scaleValues.length - 1;
        // Finds the last step smaller than the current zoom, stopping at index 0.
        for (; i > 0 && !(currentZoom > scaleValues[i]); --i);
        applyStep(scaleValues[i]);
        this.activeZoom().save();
        // Here switchMode is true when no manual state remains after the step, meaning the
        // automatic state is active.
        return new StepResult(!hasCustomZoom(), scaleValues[i]);
    }

    public final ZoomState activeZoom() {
        return zoomOverride != null ? zoomOverride : autoZoom;
    }

    public final boolean applyStep(float v) {
        // Zooms beyond the seventh step always go to the manual state, as does any zoom while a
        // kept manual state exists.
        if (isNeutralStep(ceilingStep(clampToScale(v, scaleValues), scaleValues)) || zoomOverride != null && manualOverride) {
            return setZoom(v, false);
        } else {
            // A manual state not marked as kept is discarded once the zoom returns to automatic
            // range.
            if (!manualOverride)
                resetZoom();
            // The automatic state's setZoom reports whether its value changed; observers are told
            // only then.
            final boolean changed = this.autoZoom.setZoom(v);
            if (changed)
                this.notifyObservers();
            // True when the clamped value equals the request, false when clamping altered it.
            return this.autoZoom.zoom == v;
        }
    }

    public static boolean isNeutralStep(float v) {
        // Compares against the entry at index 6, so the table must hold at least seven entries.
        return v > scaleValues[6];
    }

    /**
     * Returns whether the manual state holds exactly v afterwards.
     */
    public final boolean setZoom(float v, boolean keep) {
        final boolean changed;
        if (this.zoomOverride == null) {
            // keep only takes effect when the manual state is first created; later calls leave
            // manualOverride unchanged.
            this.manualOverride = keep;
            // A newly created manual state always counts as a change, even if its value matches
            // the automatic one.
            this.zoomOverride = new ZoomState(v, this.settings);
            changed = true;
        } else {
            changed = this.zoomOverride.setZoom(v);
        }
        if (changed)
            this.notifyObservers();
        return v == this.zoomOverride.zoom;
    }

    public final void resetZoom() {
        // Reset even if no manual state exists, so the next manual zoom starts unkept unless asked
        // otherwise.
        this.manualOverride = false;
        if (this.zoomOverride != null) {
            this.zoomOverride = null;
            // Observers are told only when a manual state was actually dropped.
            this.notifyObservers();
        }
    }

    @Override
    public String toString() {
        DebugLog.isEnabled();
        return super.toString();
    }

    /**
     * Result of stepUp or stepDown: the step value that was applied and a mode flag, whose meaning
     * each of the two methods sets.
     */
    public static final class StepResult {
        public boolean switchMode;
        public float value;

        StepResult(boolean switchMode, float value) {
            this.switchMode = switchMode;
            this.value = value;
        }
    }
}
