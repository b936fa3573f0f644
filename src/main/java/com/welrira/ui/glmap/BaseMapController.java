/*
 * Turns zoom steps, location fixes and user toggles into camera, focus and hold-timer changes,
 * leaving the drawing to subclasses through abstract hooks such as applyLocation, applyZoom,
 * applyFocus and attachLayers. The mode flag lives in the shared NightModeModel; setMode flips it
 * and, on each change, either replays the last fix and resets zoom or arms a hold and restores
 * zoom, then moves the focus and updates simple mode. The hold is restarted on each zoom step
 * while it runs, and canAutoResume waits for it to run out. setWorkType does nothing until
 * createBinder has run.
 */
package com.welrira.ui.glmap;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.light.BaseLightManager;
import com.welrira.services.WorkIndicator;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.controller.TouchAutoHider;
import com.welrira.ui.event.ZoomListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.mapview.renderer.CameraFocus;
import com.welrira.ui.model.BinderObserver;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.InfoModel;
import com.welrira.ui.model.ModelBinder;
import com.welrira.ui.model.SelectedPointModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.OverlayBinder;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.WorkIndicatorModel;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.view.CustomImageView;

public abstract class BaseMapController implements WorkIndicator, MapViewport, ZoomListener {
    final Context context;
    final CameraSettingsModel cameraModel;
    final DefaultSettingsStore settings;
    private final NightModeModel modeState;
    protected final GraphicsListener graphicsListener;
    final OverlayFactory binderFactory;
    final CompassModel focusModel;
    /**
     * Volatile so a write on one thread is seen by others; while true, toggle3dMode does nothing.
     */
    protected volatile boolean suspended;
    private final SelectedPointModel viewModel;
    private final RouteState primaryController;
    private final TouchAutoHider secondaryController;
    private final VisibilityModel layerModel;
    private final ErrorMessageModel notifier;
    /**
     * Length of the current hold in ms, kept at or below 45000 by setHoldTimeout; setMode(true) is
     * the only place that lowers it, to 0.
     */
    private volatile long holdTimeoutMs;
    /**
     * elapsedRealtime deadline of the hold; it is not cleared when the mode turns on, so
     * canAutoResume still waits for it.
     */
    private volatile long holdUntilMs;
    /**
     * Most recent fix from onLocation, replayed when the mode is switched on; null until the first
     * fix.
     */
    private TrackedLocation.LocationSample lastLocation;
    /**
     * Set by createBinder; setWorkType is a no-op while it is null.
     */
    private volatile WorkIndicator workIndicator;

    public BaseMapController(Context context, DefaultSettingsStore settings, ErrorMessageModel notifier, CameraSettingsModel cameraModel, NightModeModel modeState, CompassModel focusModel, SelectedPointModel viewModel, RouteState primaryController, OverlayFactory binderFactory, GraphicsListener graphicsListener, VisibilityModel layerModel, TouchAutoHider secondaryController) {
        this.context = context;
        this.cameraModel = cameraModel;
        this.settings = settings;
        this.notifier = notifier;
        this.modeState = modeState;
        this.focusModel = focusModel;
        this.viewModel = viewModel;
        this.primaryController = primaryController;
        this.binderFactory = binderFactory;
        this.graphicsListener = graphicsListener;
        this.layerModel = layerModel;
        this.secondaryController = secondaryController;
    }

    @Override
    public final void attachViews(View gestureOverlay, View mapSurface) {
        attachLayers(gestureOverlay, mapSurface, this.viewModel, this.primaryController, this.secondaryController, this.layerModel);
    }

    protected abstract void attachLayers(View gestureOverlay, View mapSurface, SelectedPointModel viewModel, RouteState routeController, TouchAutoHider controlsController, VisibilityModel layerModel);

    @Override
    public final void onLocation(TrackedLocation.LocationSample location) {
        this.lastLocation = location;
        // The second argument is the current mode flag; setMode passes true explicitly when it
        // replays this fix.
        applyLocation(location, this.modeState.nightMode);
    }

    protected abstract void applyLocation(TrackedLocation.LocationSample location, boolean centeredView);

    @Override
    public final void onZoomChanged(float value) {
        applyZoom(value);
    }

    protected abstract void applyZoom(float level);

    @Override
    public final float getZoom() {
        // stepUp reports the new value and a switchMode flag; only when the flag is set is the
        // mode forced on.
        CameraSettingsModel.StepResult scratch = this.cameraModel.stepUp();
        if (scratch.switchMode) {
            setMode(true);
        }
        // Restarts the hold with its current length if one is still running, so repeated steps
        // keep pushing the deadline back.
        refreshHold();
        return scratch.value;
    }

    @Override
    public final void setMode(boolean enabled) {
        // When the requested state equals the current one nothing happens, not even the
        // simple-mode update.
        if (this.modeState.nightMode != enabled) {
            this.modeState.toggle();
            if (enabled) {
                // Replays the last fix with true as its second argument; skipped before any fix
                // has arrived.
                TrackedLocation.LocationSample anchor = this.lastLocation;
                if (anchor != null) {
                    applyLocation(anchor, true);
                }
                this.cameraModel.resetZoom();
                applyFocus(CameraFocus.BOTTOM_UPPER);
                // Zeroing lets the next setHoldTimeout start from the requested value: after a
                // 45000 ms hold, a later setMode(false) arms 7000 ms instead of keeping 45000.
                this.holdTimeoutMs = 0;
            } else {
                setHoldTimeout(7000L);
                // A custom zoom is kept; otherwise the active zoom level is set again with the
                // boolean true.
                if (!this.cameraModel.hasCustomZoom()) {
                    this.cameraModel.setZoom(this.cameraModel.activeZoom().getZoom(), true);
                }
                applyFocus(CameraFocus.CENTER);
            }
            // Simple mode is on only when the mode is being enabled and the 3D setting is true;
            // turning the mode off always clears it.
            setSimpleMode(enabled && this.settings.getBoolean(RegistryKeys._3D_VIEW));
        }
    }

    @Override
    public final float getBearing() {
        // Mirrors getZoom with stepDown; a switchMode result here releases the hold, turning the
        // mode off.
        CameraSettingsModel.StepResult scratch = this.cameraModel.stepDown();
        if (scratch.switchMode) {
            releaseHold();
        }
        refreshHold();
        return scratch.value;
    }

    @Override
    public final void toggle3dMode() {
        if (!this.suspended) {
            // The inverted flag is saved before the renderer is told, so the stored setting and
            // the view agree.
            boolean advanced = !this.settings.getBoolean(RegistryKeys._3D_VIEW);
            this.settings.putBoolean(RegistryKeys._3D_VIEW, advanced);
            setSimpleMode(advanced);
            String text = this.context.getString(advanced ? R.string.mode_3d_enabled : R.string.mode_3d_disabled);
            this.notifier.setMessage(text);
        }
    }

    @Override
    public final void setSuspended(boolean enabled) {
        this.suspended = enabled;
        // Suspending also forces simple mode off; resuming leaves it off until the next setMode
        // change or toggle3dMode.
        if (enabled) {
            setSimpleMode(false);
        }
    }

    // The timeout never shrinks; a requested value counts for at most 45 s.
    final void setHoldTimeout(long delayMs) {
        this.holdTimeoutMs = Math.max(Math.min(delayMs, 45000L), this.holdTimeoutMs);
        // Example: with holdTimeoutMs at 7000, a call with 60000 sets it to 45000 and the deadline
        // to now plus 45000; a later call with 20000 leaves it at 45000.
        this.holdUntilMs = SystemClock.elapsedRealtime() + this.holdTimeoutMs;
    }

    @Override
    public final boolean isActive() {
        return this.modeState.nightMode;
    }

    private void refreshHold() {
        // Once the deadline has passed the hold stays expired instead of being restarted.
        if (SystemClock.elapsedRealtime() < this.holdUntilMs) {
            setHoldTimeout(this.holdTimeoutMs);
        }
    }

    public final void extendHold() {
        // Turning the mode off first may already raise the hold to at least 7000 ms, which the
        // scaling below then builds on.
        setMode(false);
        this.cameraModel.manualOverride = true;
        // Grows the hold by half a percent, so 20000 ms becomes 20100; the 45000 ms cap still
        // applies and a 0 ms hold stays 0.
        setHoldTimeout((long) (1.005d * this.holdTimeoutMs));
    }

    @Override
    public final void holdDefault() {
        setHoldTimeout(20000L);
    }

    @Override
    public final boolean canAutoResume(float desiredZoom) {
        // NaN fails the first test, so a missing zoom never allows resuming; otherwise the zoom
        // must exceed 20 and the hold must have expired.
        return !Float.isNaN(desiredZoom) && desiredZoom > 20.0f && SystemClock.elapsedRealtime() > this.holdUntilMs;
    }

    @Override
    public final void showLight() {
        BaseLightManager.sendEvent(this.context);
    }

    public final boolean applyZoomDelta(float relativeStep) {
        // The step is applied first, and its result is returned whatever the mode logic below
        // does.
        boolean changed = this.cameraModel.applyStep(relativeStep);
        // A neutral step releases the hold; any other step turns the mode on unless a custom zoom
        // is set.
        if (CameraSettingsModel.isNeutralStep(relativeStep)) {
            releaseHold();
        } else if (!this.cameraModel.hasCustomZoom()) {
            setMode(true);
        }
        return changed;
    }

    private void releaseHold() {
        // getBearing and applyZoomDelta both end the hold through here, so the mode change and the
        // route-zoom call always happen together.
        setMode(false);
        applyRouteZoom(null, 0.0f);
    }

    @Override
    public final void setWorkType(WorkIndicator.WorkType type) {
        // Copied to a local because the volatile field may be replaced by createBinder on another
        // thread between the check and the call.
        WorkIndicator current = this.workIndicator;
        if (current != null) {
            current.setWorkType(type);
        }
    }

    @Override
    public final ModelBinder<WorkIndicatorModel> createBinder(Handler uiHandler, BinderObserver observer) {
        // Each call makes a fresh model and replaces the one setWorkType forwards to, so only the
        // latest binder receives work-type updates.
        WorkIndicatorModel model = new WorkIndicatorModel(uiHandler);
        this.workIndicator = model;
        return new OverlayBinder<WorkIndicatorModel>(uiHandler, observer, model, R.id.map_overlay_container) {
            @Override
            public final ModelBinder<WorkIndicatorModel>.Binding createBinder(View view) {
                // One listener per bound view, styled by getOverlayStyle, which is null unless a
                // subclass overrides it.
                WorkListener listener = BaseMapController.this.binderFactory.createListener(view, BaseMapController.this.getOverlayStyle());
                return new ModelBinder<WorkIndicatorModel>.Binding() {
                    @Override
                    protected final void update(InfoModel model) {
                        WorkIndicatorModel workModel = (WorkIndicatorModel) model;
                        // The subclass hook runs before the listener sees the new state.
                        BaseMapController.this.onOverlayBound(workModel);
                        listener.onWorkState(workModel);
                    }
                };
            }
        };
    }

    protected CustomImageView.LayoutChangeListener getOverlayStyle() {
        return null;
    }

    /**
     * Empty by default; called on each model update, before the work listener.
     */
    protected void onOverlayBound(WorkIndicatorModel workModel) {
    }

    @Override
    public final void setCentered(boolean pinTop) {
        // true picks CENTER and false BOTTOM_LOWER; setMode uses BOTTOM_UPPER and CENTER for its
        // own changes.
        applyFocus(pinTop ? CameraFocus.CENTER : CameraFocus.BOTTOM_LOWER);
    }

    protected abstract void applyFocus(CameraFocus focus);
}
