package com.welrira.ui.controller;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.welrira.audio.PhraseFilter;
import com.welrira.audio.Announcer;
import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import com.welrira.crash.CrashReporter;
import com.welrira.crash.CrashReporterProvider;
import com.welrira.j.contracts.DataSupplier;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.ParkingPayments;
import com.welrira.exceptions.JobException;
import com.welrira.geo.Degrees;
import com.welrira.geo.GeoPoints;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ReportSendingJob;
import com.welrira.light.BaseLightManager;
import com.welrira.light.DaytimeListener;
import com.welrira.light.LightIntentAction;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.SectionControlAttributes;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningAttributes;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.errors.MessageRequest;
import com.welrira.Orange.R;
import com.welrira.services.core.CoreServices;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.location.LocationService;
import com.welrira.services.location.RouteService;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.CarParksRequestRunnable;
import com.welrira.services.map.MapEventListener;
import com.welrira.services.map.MapLevel;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.map.RouteJobTracker;
import com.welrira.services.map.RouteStore;
import com.welrira.services.navigation.LiveRoutesRequester;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteAlternativesListener;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.navigation.RoutePosition;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.services.remote.RemoteSession;
import com.welrira.services.tracker.Category;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.activity.map.MapViewState;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.event.ModelListener;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.event.ZoomListener;
import com.welrira.ui.location.LocationDispatcher;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.glmap.BaseMapController;
import com.welrira.ui.glmap.MapViewport;
import com.welrira.ui.glmap.OverlayFactory;
import com.welrira.ui.model.AlternativesModel;
import com.welrira.ui.model.BinderObserver;
import com.welrira.ui.model.ButtonsVisibilityModel;
import com.welrira.ui.model.CompassModel;
import com.welrira.ui.model.DataModel;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.InfoModel;
import com.welrira.ui.model.MainModel;
import com.welrira.ui.model.MapMenuModel;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.ModelBinder;
import com.welrira.ui.model.NavigationModel;
import com.welrira.ui.model.NavigationModel2;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.model.NearbyCarParksModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.ParkingDestinationModel;
import com.welrira.ui.model.RadarWarningModel;
import com.welrira.ui.model.RouteOptionsModel;
import com.welrira.ui.model.RouteSelectionModel;
import com.welrira.ui.model.RouteWarningTracker;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.ui.model.SpeedModel;
import com.welrira.ui.model.TrafficLegendModel;
import com.welrira.ui.model.VisibilityModel;
import com.welrira.ui.model.WaypointInfo;
import com.welrira.ui.model.WaypointSwitchModel;
import com.welrira.ui.model.WorkIndicatorModel;
import com.welrira.ui.model.WorkIndicatorProxy;
import com.welrira.ui.model.autozoom.CameraSettingsModel;
import com.welrira.ui.navigator.CbWarningNotifier;
import com.welrira.ui.navigator.HandlingWaypointState;
import com.welrira.ui.navigator.LocationStatusNavigator;
import com.welrira.ui.navigator.NavigatorListener;
import com.welrira.ui.navigator.NavigatorListenerAdapter;
import com.welrira.ui.navigator.NavigatorUiListener;
import com.welrira.ui.navigator.NoopNavigatorListener;
import com.welrira.ui.navigator.RouteModelRefresher;
import com.welrira.ui.navigator.VibrationWarner;
import com.welrira.ui.navigator.VoiceGuidance;
import com.welrira.ui.navigator.WaypointNavigator;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.ui.overlays.WarningsOverlay;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.RouteUpdateType;
import com.welrira.utils.StringUtils;
import com.welrira.utils.WeakMapAtlasListenerProxy;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AbstractMapController
extends NavigatorListenerAdapter
implements CrashReporterProvider,DaytimeListener,MapEventListener,RemoteSession,RouteUpdateListener,OverlayFactory,RouteCallbacks,IndexMapper,CategoryProvider,RouteListener,BinderObserver,ZoomListener {
    protected NearbyCarParksModel routeModel;
    public MapViewport mapController;
    public DataModel currentLocationModel;
    protected RouteWarningTracker navigationState;
    protected MainModel navigatorModels;
    protected MapModel parkingModel;
    public boolean routeUpdatePending;
    public boolean navigationActive;
    protected Handler mainHandler;
    protected boolean initialized;
    protected TrackedLocation lastLocation;
    private RouteModelRefresher modelRefresher;
    private LocationUpdateHandler locationUpdateHandler;
    private NavigatorListener autoZoomListener;
    private MapAtlasRouteListener atlasRouteListener;
    private WarningsOverlay warningsOverlay;
    private WaypointNavigator navigatorRouter;
    private VibrationWarner routeMarker;
    private CbWarningNotifier guidanceHandler;
    private NoopNavigatorListener routePlannerState;
    private RouteService routeService;
    private DefaultSettingsStore settings;
    private ScheduledFuture<?> routeRefreshTask;
    private Waypoint markedPoint;
    protected TrafficLegendModel warningModel;
    protected NavigationModel mapModel;
    public VoiceGuidance navigationController;
    protected LightNavigatorListener routeStore;
    protected ButtonsVisibilityModel routeDataModel;
    protected ParkingDestinationModel alertModel;
    public CrashReporter crashReporter;
    protected final SpeedLimitData routeSummaryModel = new SpeedLimitData();
    protected final NavigationStateModel pointHistory = new NavigationStateModel();
    protected final RouteSelectionModel routeInfoState = new RouteSelectionModel();
    protected final SpeedModel zoomModel = new SpeedModel();
    protected final RouteOptionsModel routeInfo = new RouteOptionsModel();
    protected final WaypointSwitchModel handlingState = new WaypointSwitchModel();
    protected final AlternativesModel alternativesState = new AlternativesModel();
    public boolean followGps = true;
    private final Map<ModelBinder<?>, ModelBinder<?>.Binding> modelBinders = new HashMap<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final ModelListener routeEventListener = new ModelListener() {

        @Override
        public final void onModelChanged(InfoModel model) {
            if (((NightModeModel) model).nightMode) {
                AbstractMapController.this.mapController.setMode(true);
            }
        }
    };
    protected final WeakMapAtlasListenerProxy mapAtlasHolder;
    private RouteTracker gpsStatusListener;
    private final MockDetector mockDetector;
    private final Context context;
    private final Resources resources;
    private final JobExecutor jobRunner;
    private final Announcer voicePlayer;
    public final CoreServices coreServices;
    public final RouteNavigator navigation;
    public final MapManager mapManager;
    protected final MapMenuModel trafficModel;
    private final RouteUpdateListener routeUpdateListener;
    protected final CameraSettingsModel mapDisplayModel;
    protected final ErrorMessageModel errorHandler;
    protected final NavigationModel2 locationModel;
    private final WorkIndicatorProxy modelHolder;
    protected final LocationDispatcher locationTracker;
    protected final RouteState routeTimer;
    protected final VisibilityModel viewStateModel;
    protected final TouchAutoHider routeInfoProvider;
    protected final NightModeModel sharedModel;
    private com.welrira.ui.navigator.listeners.NavigatorListener locationDisplay;
    private MapNavigatorView routePresenter;
    public final LocationService locationService;
    protected final CompassModel mapModeModel;
    private final MapWorker mapWorker;
    private final DataSupplier dataProvider;
    private final BaseMapController androidMapController;
    private final NavigationLocationTracker pathMonitor;
    final ActiveStateToggle activeStateToggle;

    public AbstractMapController(JobExecutor jobRunner, Context context, DataSupplier dataProvider, RouteNavigator navigation, MapManager mapManager, MapWorker worker, RouteUpdateListener routeUpdateListener, WorkIndicatorProxy modelHolder, BaseMapController androidMapController, MapMenuModel trafficModel, CameraSettingsModel mapDisplayModel, ErrorMessageModel errorHandler, NightModeModel sharedModel, CompassModel mapModeModel, NavigationModel2 locationModel, RouteState routeTimer, RouteTracker gpsStatusListener, LocationDispatcher locationTracker, VisibilityModel viewStateModel, TouchAutoHider routeInfoProvider, com.welrira.ui.navigator.listeners.NavigatorListener locationDisplay, MapNavigatorView routePresenter, WeakMapAtlasListenerProxy mapAtlasHolder, MockDetector mockDetector, LocationService locationService, CoreServices coreServices, Announcer voicePlayer, NavigationLocationTracker pathMonitor, ActiveStateToggle activeStateToggle) {
        this.mapAtlasHolder = mapAtlasHolder;
        this.gpsStatusListener = gpsStatusListener;
        this.mockDetector = mockDetector;
        this.context = context;
        this.resources = context.getResources();
        this.jobRunner = jobRunner;
        this.voicePlayer = voicePlayer;
        this.coreServices = coreServices;
        this.navigation = navigation;
        this.mapManager = mapManager;
        this.trafficModel = trafficModel;
        this.routeUpdateListener = routeUpdateListener;
        this.mapDisplayModel = mapDisplayModel;
        this.errorHandler = errorHandler;
        this.locationModel = locationModel;
        this.modelHolder = modelHolder;
        this.locationTracker = locationTracker;
        this.routeTimer = routeTimer;
        this.viewStateModel = viewStateModel;
        this.routeInfoProvider = routeInfoProvider;
        this.sharedModel = sharedModel;
        this.locationDisplay = locationDisplay;
        this.routePresenter = routePresenter;
        this.locationService = locationService;
        this.mapModeModel = mapModeModel;
        this.mapWorker = worker;
        this.dataProvider = dataProvider;
        this.androidMapController = androidMapController;
        this.pathMonitor = pathMonitor;
        this.activeStateToggle = activeStateToggle;
    }

    public void initialize() {
        this.settings = new Settings(this.context);
        this.routeService = new DefaultPlannerService(this.mapWorker, this.locationService, this.navigation, this, this.mapManager, ClientEventLogger.getInstance());
        this.routeService.start();
        this.locationDisplay.attach(this.navigation);
        this.routeStore = new RouteStore(this.context, this.coreServices.getFileStorage());
        AudioOutput audioOutput = this.coreServices.getAudioOutput();
        this.navigationController = new NavigationAnnouncer(audioOutput, this.mapManager, this.voicePlayer, this.settings);
        this.warningsOverlay = this.mapManager.warningsOverlay;
        this.warningModel = new WarningsPanelModel(this.coreServices.getWarningRegistry());
        this.mapModel = new RouteMapModel(this.routeInfoState, this.routeSummaryModel, this.pointHistory, this.settings);
        this.currentLocationModel = new GpsLocationModel(this.dataProvider.getDataModel());
        this.routeModel = new NearbyCarParksModel();
        this.atlasRouteListener = new MapAtlasRouteListener(this.mapAtlasHolder);
        this.routeDataModel = new RouteDataModel();
        this.atlasRouteListener.mapModel = this.routeDataModel;
        this.mapManager.addAtlasRouteListener(this.atlasRouteListener);
        this.alertModel = new AlertModel();
        this.parkingModel = new ParkingModel();
        this.mapWorker.callback = new MapWorkerCallback(this.context, this.mapManager);
        this.sharedModel.addListener(this.routeEventListener);
        this.mainHandler = new Handler(this.context.getMainLooper());
        this.mapManager.alternativesCallback = new AlternativesCallback() {

            @Override
            public final void onAlternativesReady(final RouteAlternatives alternatives) {
                AbstractMapController.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        AbstractMapController.this.onAlternativesCalculated(alternatives);
                    }
                });
            }
        };
        this.mapManager.routeCallback = new ControllerRouteCallback(this);
        this.modelHolder.mapController = this.androidMapController;
        this.mapController = this.androidMapController;
        this.autoZoomListener = new AutoZoomController(this.mapDisplayModel, this.androidMapController);
        this.locationUpdateHandler = new LocationUpdateHandler(this.androidMapController, this.currentLocationModel, this.mapModeModel);
        this.mapManager.setMode(MapManager.MapManagerMode.ROUTE);
        this.navigatorModels = new NavigatorModels();
        this.navigationState = new RouteWarningTracker(this.settings, this.routeStore, this.navigatorModels.warningsModel);
        this.navigation.locationTracker = this.locationTracker;
        this.locationTracker.addListener(this.locationUpdateHandler);
        this.locationTracker.addListener(this);
        this.locationTracker.addListener(this.pointHistory);
        this.locationTracker.addListener(this.mapModel);
        this.locationService.addListener(this.gpsStatusListener);
        this.locationService.addListener(this.locationTracker);
        this.guidanceHandler = new GuidanceHandler(this.voicePlayer, this.context, audioOutput, this.coreServices.getSession(), this.navigationState);
        this.routePlannerState = new PlannerStateListener(this.navigatorModels.statusModel);
        this.modelRefresher = new RouteProgressUpdater(this.mapModel);
        this.trafficModel.invalidate();
        this.navigation.addListener(this.routeUpdateListener);
        this.navigation.addListener(this.warningsOverlay);
        this.navigation.addListener(this);
        this.navigation.addListener(this.mapManager.routeListener);
        RouteStorage storage = this.mapManager.routeStorage;
        File file = storage.getFile(storage.getDirectory(), "decl");
        if (file.exists()) {
            RouteRequest request;
            try {
                request = new RouteRequest(storage.read(file));
            }
            catch (IOException exception) {
                (new Object[1])[0] = file;
                request = null;
            }
            storage.setDeclaration(request);
        }
        this.initialized = true;
    }

    @Override
    public final MapManager getMapManager() {
        return this.mapManager;
    }

    public final TrafficModel getTrafficModel() {
        return this.trafficModel;
    }

    public final GeoLocation getCurrentLocation() {
        return (this.mapController.isActive() ? this.currentLocationModel : this.locationModel).getLocation();
    }

    public final boolean isAlertActive() {
        return this.alertModel.isActive();
    }

    public final void setSelectedPoint(Waypoint point) {
        if (point == null) {
            this.mapController.showPointMarker((Waypoint) null);
        } else {
            GeoLocation location = point.getLocation();
            this.locationModel.setLocation(location);
            this.mapController.centerOn(location, 0.0f);
        }
        this.setMarkedPoint(point);
    }

    @Override
    public final void onRouteUpdate(Route route, RouteUpdateType updateType) {
        // routeUpdatePending is set by resumeRouteGuidance when the whole route should be shown,
        // so the first update after that zooms to the route once and clears the flag; later
        // updates only restore location tracking.
        if (this.routeUpdatePending) {
            if (this.mapManager.isNavigating()) {
                this.mapController.setNightMode(false);
                // Switching to the live route or getting a new route from status is not re-zoomed,
                // so the user keeps the current view.
                if (updateType.notifiable && updateType != RouteUpdateType.CHANGED_TO_LIVE_ROUTE && updateType != RouteUpdateType.STATUS_NEW_ROUTE) {
                    this.zoomToBounds(route.summary.bounds);
                }
            }
            this.routeUpdatePending = false;
        } else if (updateType.notifiable) {
            this.ensureLocationTracking();
        }
        this.routeTimer.reset();
        if (updateType.notifiable) {
            this.navigationState.refresh();
        }
        // The route kind decides screen dimming; kinds 2 and 3 disable it and every other kind
        // enables it.
        this.setDimEnabled(route.meta.kind);
        // This also reschedules or cancels the periodic refresh for the new route, so only one
        // refresh task runs at a time.
        this.scheduleRouteRefresh(route);
        this.trafficModel.update();
        this.mapController.refresh();
        this.updateNavigatorView();
        this.mapAtlasHolder.onRouteUpdate(updateType);
    }

    private void setDimEnabled(int kind) {
        // Dimming is enabled for every kind except 2 and 3.
        boolean dim = kind != 2 && kind != 3;
        LightManager.sendIntent(this.context, LightIntentAction.DIM_ENABLE.toIntent().putExtra("dim", dim));
    }

    public final void calculateRoute(RouteToken token, RouteAlternativesInfo info, final RouteUpdateType updateType) {
        this.releaseScreenOn();
        this.mapManager.setAlternativeConfirmed(true);
        JobCallbackAdapter jobResultCallback = new JobCallbackAdapter() {

            @Override
            public final void onSuccess(CancelableJob cancelableJob, Object object) {
                Route route = (Route) object;
                new StringBuilder("abstract map controller route: ").append(route.definition.routeToken);
                AbstractMapController.this.activeStateToggle.activate();
                AbstractMapController.this.mapManager.updateRoute(route, updateType);
                RouteRequest routeRequest = route.meta;
                AbstractMapController.this.pointHistory.setStartTime(routeRequest.startDate);
            }

            @Override
            public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                AbstractMapController.this.errorHandler.setError(jobException);
            }
        };
        CancelableJob cancelableJob = this.mapManager.routeStorage.createRouteJob(info, token);
        this.jobRunner.execute(jobResultCallback, cancelableJob);
    }

    @Override
    public final void onRouteUpdateFinished() {
    }

    public final void zoomToBounds(Bounds bounds) {
        double minLatitude = bounds.getMinLatitude();
        double minLongitude = bounds.getMinLongitude();
        double maxLatitude = bounds.getMaxLatitude();
        double maxLongitude = bounds.getMaxLongitude();
        // Tracking is unlocked first, or the next location fix would pull the camera away from the
        // bounds.
        this.mapController.setLocked(false);
        this.mapController.centerOn(GeoPoints.centerOf(bounds), 0.0f);
        // Using the larger absolute latitude of the two edges keeps the longitude length
        // consistent for bounds on either hemisphere.
        double maxAbsLatitude = Math.max(Math.abs(maxLatitude), Math.abs(minLatitude));
        // Larger of the two spans in metres, with a 20% margin
        double span = Math.max((maxLatitude - minLatitude) * Degrees.latitudeDegreeLength(), (maxLongitude - minLongitude) * Degrees.longitudeDegreeLength(maxAbsLatitude) * this.mapController.getAspectRatio()) * 1.2000000476837158;
        this.mapDisplayModel.setZoom((float) span, false);
    }

    public final void updateLocation() {
        this.routeUpdatePending = false;
        this.followGps = true;
        LocationInfo locationInfo = this.locationService.getLastLocation();
        if (locationInfo != null) {
            Float bearing = locationInfo.bearing;
            this.mapController.centerOn(locationInfo.location, bearing != null ? bearing.floatValue() : Float.NaN);
        }
        this.navigationController.trackingMode = true;
        this.enableLocationTracking();
        this.mapDisplayModel.resetZoom();
    }

    private void enableLocationTracking() {
        this.mapController.setLocked(true);
        this.onProgress(R.string.location_tracking_on);
    }

    private void setCurrentPoint(Waypoint point) {
        this.mapController.showPointMarker(point);
        PointHistory history = this.pointHistory;
        history.currentLocation = point != null ? point.getLocation() : null;
        history.notifyChanged();
    }

    public final Waypoint getCurrentPoint() {
        return this.locationModel.getPoint();
    }

    @Override
    public final void onLocationUpdate(TrackedLocation location, Route route, Collection<Overlay> overlays) {
        if (this.followGps && this.mapController.isOutOfView(location.fix.point)) {
            RouteTimer timer = this.routeTimer;
            // The timer is reset only when it has been reset before (lastReset above 0) and more
            // than 5 seconds have passed, so that frequent out-of-view fixes do not restart it
            // over and over.
            if (SystemClock.elapsedRealtime() - timer.lastReset > 5000L && timer.lastReset > 0L) {
                timer.reset();
            }
            // During navigation the camera is only recentred after the user has confirmed an
            // alternative, so an unconfirmed alternatives preview is not replaced by the GPS view.
            if (!this.mapManager.isNavigating() || this.mapManager.isAlternativeConfirmed()) {
                this.ensureLocationTracking();
            }
        }
        if (location.isFresh() && !this.mapManager.isBusy()) {
            this.trafficModel.update();
        }
    }

    @Override
    public final void onRouteCleared() {
    }

    public final void saveLastKnownLocation() {
        if (!this.mapManager.isNavigating()) {
            GeoLocation center = this.mapController.getCenter();
            this.settings.set(RegistryKeys.LAST_KNOWN_LOCATION, FixedPoint2.from(center).encode());
        }
    }

    /**
     * Only acts when the map controller is inactive. Outside navigation the view is just locked;
     * during navigation updateLocation also recentres, resets zoom and enters tracking mode.
     */
    private void ensureLocationTracking() {
        if (!this.mapController.isActive()) {
            if (!this.mapManager.isNavigating()) {
                this.enableLocationTracking();
            } else {
                this.updateLocation();
            }
        }
    }

    public final boolean isBusy() {
        return this.navigationState.panel.isVisible() || this.warningModel.visible || this.routeTimer.state.expanded;
    }

    public final void cancelPending() {
        PanelModel panel = this.navigationState.panel;
        if (panel.isVisible()) {
            panel.hide();
        } else if (this.warningModel.visible) {
            this.warningModel.setVisible(false);
        } else if (this.routeTimer.state.expanded) {
            this.routeTimer.reset();
        }
    }

    public final void enableWarnings() {
        this.warningModel.setVisible(true);
    }

    public final void showMessage(String message) {
        this.errorHandler.setMessage(message);
    }

    @Override
    public final void onProgress(int resId) {
        this.showMessage(this.resources.getString(resId));
    }

    public final void setAtlasListener(MapAtlasListener mapAtlasListener) {
        this.mapAtlasHolder.listener = new WeakReference<>(mapAtlasListener);
    }

    @Override
    public final CrashReporter getReporter() {
        return this.crashReporter;
    }

    /**
     * shutdownNow stops the route refresh task, and no new refresh can be scheduled after this
     * because the executor rejects new tasks, so this is meant for final teardown.
     */
    public final void reset() {
        this.scheduler.shutdownNow();
        // This drops every location listener, including the ones added in initialize, so a new
        // initialize call is needed before location updates reach anything again.
        this.locationTracker.listeners.removeAllElements();
        ObservableModel model = this.sharedModel;
        model.listeners.removeElement(this.routeEventListener);
        this.mapController.release();
    }

    /**
     * Only binders created by bindModels are unbound, since the host may not have supported every
     * binder type.
     */
    public final void clearBinders(boolean removeLocationListeners) {
        for (ModelBinder<?> modelBinder : this.getModelBinders()) {
            if (this.modelBinders.containsKey(modelBinder)) {
                modelBinder.unbind();
            }
        }
        this.modelBinders.clear();
        this.mapManager.releaseWorkers();
        if (removeLocationListeners) {
            this.locationService.removeListener(this.locationTracker);
            this.locationService.removeListener(this.gpsStatusListener);
        }
    }

    public final void bindModels(ModelBinderHost modelBinderHost) {
        // These mirror the removals in clearBinders(true), so bind and clear calls should come in
        // pairs to avoid adding a listener twice.
        this.locationService.addListener(this.gpsStatusListener);
        this.locationService.addListener(this.locationTracker);
        for (ModelBinder<?> modelBinder : this.getModelBinders()) {
            if (modelBinderHost.supportsBinderType(modelBinder.getBinderType())) {
                this.modelBinders.put(modelBinder, modelBinder.createBinding(modelBinderHost));
                modelBinder.refresh();
            }
        }
        MapManager mapManager = this.mapManager;
        NearbyCarParksModel carParks = this.routeModel;
        Route route = mapManager.routes.getCurrentRoute();
        if (route != null) {
            mapManager.trafficUpdater.load(route, carParks, false);
        }
        this.mapController.setTrafficVisible(this.settings.getBoolean(RegistryKeys.SHOW_TRAFFIC));
        // The value read here is not used.
        this.settings.get(RegistryKeys.USER_CONTRAST);
    }

    @Override
    public final void onBinderChanged(ModelBinder<?> modelBinder) {
        ModelBinder.Binding binding = this.modelBinders.get(modelBinder);
        if (binding != null) {
            binding.update();
        }
    }

    public final void setNavigationMode(boolean defaultZoom, boolean mapOnly, MapViewState viewState, boolean timerActive) {
        // A saved view zoom wins over the defaults; NaN means keep the current zoom, because
        // setZoom ignores 0 and NaN.
        this.setZoom(viewState != null ? viewState.zoom : (defaultZoom ? 1.0f : Float.NaN), !this.mapManager.isNavigating() || mapOnly);
        this.mapDisplayModel.reset();
        this.mapDisplayModel.enabled = true;
        if (this.navigatorRouter != null) {
            this.navigatorRouter.clearAll();
        }
        RoutePreviewListener previewListener = new RoutePreviewListener(this.voicePlayer, this.settings, this.coreServices.getWarningRegistry(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeTimer);
        this.locationTracker.addListener(previewListener);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        this.routeTimer.activeListener = previewListener;
        this.routeTimer.setActive(timerActive);
        this.routeUpdatePending = false;
        this.followGps = false;
        this.navigationController.trackingMode = false;
        this.mapController.setLocked(false);
        // Clearing the map event listener stops route summary updates from triggering reroute
        // sounds outside guidance.
        this.mapManager.mapEventListener = null;
    }

    public final void startRouteAt(Waypoint point, MapViewState viewState) {
        this.startNavigation(true, false, viewState);
        this.mapDisplayModel.enabled = true;
        this.navigationController.trackingMode = false;
        this.mapController.setLocked(false);
        if (point != null) {
            this.setMarkedPoint(point);
        }
    }

    public final void startNavigation(boolean selectDestination, boolean centerOnDestination, MapViewState viewState) {
        this.setZoom(viewState.zoom, true);
        this.mapDisplayModel.reset();
        if (this.navigatorRouter != null) {
            this.navigatorRouter.clearAll();
        }
        RoutePreviewListener previewListener = new RoutePreviewListener(this.voicePlayer, this.settings, this.coreServices.getWarningRegistry(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeTimer);
        this.locationTracker.addListener(previewListener);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        this.routeTimer.activeListener = previewListener;
        this.routeUpdatePending = false;
        this.followGps = !selectDestination;
        this.navigationController.trackingMode = false;
        this.routeModel.clear();
        this.mapController.restoreView(viewState.viewState);
        // A waypoint index of -1 means the target is not an existing waypoint, so the location is
        // not editable.
        this.locationModel.setEditable(viewState.target.waypointIndex != -1);
        this.mapManager.mapEventListener = null;
        Waypoint destination = viewState.target.destination;
        // viewState.consumed makes the destination select or centre only on the first show; later
        // restores just redraw the marker.
        boolean firstShow = !viewState.consumed;
        viewState.consumed = true;
        if (firstShow && destination != null) {
            if (selectDestination) {
                this.setSelectedPoint(destination);
            } else if (centerOnDestination) {
                this.setCurrentPoint(destination);
                this.centerOnGps();
            }
        } else {
            this.mapController.showMarker(destination);
        }
        this.navigationActive = false;
        this.mapController.refresh();
        this.updateNavigatorView();
    }

    public final void resumeRouteGuidance(boolean showWholeRoute, int routeKind, boolean trackingMode, boolean freshStart, float zoom) {
        this.setZoom(zoom, false);
        // The navigator and its listeners are built once; later calls restart it and clear the
        // marker's last item so progress starts over.
        if (this.navigatorRouter == null) {
            this.navigatorRouter = new RouteNavigator(this.voicePlayer, this.settings, this.coreServices.getWarningRegistry(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeModel, this.routeTimer, this.navigation);
            this.navigatorRouter.addListener(this.navigationController);
            this.navigatorRouter.addListener(this.modelRefresher);
            this.navigatorRouter.addListener(new RouteInfoUpdater(this.routeInfoState, this.zoomModel));
            this.navigatorRouter.addListener(this.autoZoomListener);
            this.navigatorRouter.addListener(this.routeStore);
            this.navigatorRouter.addListener(this.pathMonitor);
            this.navigatorRouter.addListener(this.atlasRouteListener);
            this.navigatorRouter.addListener(this);
            this.navigatorRouter.addListener(new NavigatorListenerAdapter() {

                @Override
                public final void onRouteProgress(PackedLandmarks element, int index, float distance) {
                    MapManager mapManager = AbstractMapController.this.mapManager;
                    RoutePosition position = new RoutePosition(element, index, distance, MapDetailLevel.forZoom(mapManager.camera.getZoom()));
                    mapManager.positionTracker.update(position);
                }
            });
            this.routeMarker = null;
        } else {
            this.navigatorRouter.restart();
            this.routeModel.clear();
            RouteMarker marker = this.routeMarker;
            marker.lastItem = null;
            marker.lastIndex = -1;
        }
        this.locationTracker.addListener(this.locationDisplay);
        this.locationTracker.addListener(this.navigatorRouter);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        // Listeners added here are wiped the next time setZoom rebuilds the hub's listener list,
        // so every navigation mode change has to add them again.
        this.navigation.addListener(this.navigatorRouter);
        this.routeTimer.activeListener = this.navigatorRouter;
        // The whole route is shown only outside tracking mode; onRouteUpdate uses this flag to
        // zoom once to the new route.
        this.routeUpdatePending = showWholeRoute && !trackingMode;
        if (this.routeUpdatePending) {
            this.mapController.zoomToRoute();
        }
        this.followGps = true;
        if (freshStart) {
            this.navigationController.announceRouteStart(routeKind, null);
        }
        this.navigationController.trackingMode = trackingMode;
        this.mapController.setLocked(trackingMode);
        this.locationModel.setEditable(false);
        this.mapManager.mapEventListener = this;
        // The marker is created after the listeners so that multi-stop routes get their stops from
        // the current route.
        if (this.routeMarker == null) {
            if (this.mapManager.routes.getCurrentRoute() != null && this.mapManager.routes.getCurrentRoute().isMultiStop()) {
                this.routeMarker = new RouteMarker(this.context, this.mapManager.routes.getCurrentRoute().getStops());
            } else {
                this.routeMarker = new RouteMarker(this.context);
            }
            this.navigatorRouter.markers.addElement(this.routeMarker);
        }
        if (freshStart) {
            RouteInfoModel info = this.routeInfo;
            info.abroad = false;
            info.infoShown = false;
            info.warningShown = false;
            info.showAbroadWarning = false;
            info.tipShown = false;
            info.smartBacklightShown = false;
        }
        this.setDimEnabled(routeKind);
        this.navigationActive = true;
        this.routeTimer.setActive(false);
        if (trackingMode) {
            this.mapDisplayModel.resetZoom();
        } else if (showWholeRoute) {
            Bounds bounds = this.navigation.getBounds();
            if (bounds != null) {
                this.mapController.setNightMode(false);
                this.zoomToBounds(bounds);
            }
        }
    }

    private void updateNavigatorView() {
        if (this.mapManager.isNavigating()) {
            this.routePresenter.present(this.mapManager.routes.getCurrentRoute(), this.mapManager.routes.getAlternatives());
        } else {
            this.routePresenter.present((Route) null, (RouteAlternatives) null);
        }
    }

    /**
     * Changing the map mode refreshes traffic and the presenter only when setMode reports that the
     * mode actually changed.
     */
    private void setZoom(float zoom, boolean mapOnly) {
        if (this.mapManager.setMode(mapOnly ? MapManager.MapManagerMode.MAP_ONLY : MapManager.MapManagerMode.ROUTE)) {
            this.trafficModel.invalidate();
            this.mapController.refresh();
            this.updateNavigatorView();
        }
        this.mapModeModel.setMapOnly(mapOnly);
        this.setCurrentPoint(null);
        NavigationHub hub = this.navigation;
        // The hub's listener list is replaced rather than reused, which drops the navigator and
        // any other listener added earlier. This fixed set is then added back.
        if (hub.listeners != null) {
            hub.listeners.clear();
        }
        hub.listeners = new ArrayList<>();
        this.navigation.addListener(this);
        this.navigation.addListener(this.mapManager.warningsLayer);
        this.navigation.addListener(this.warningsOverlay);
        this.navigation.addListener(this.routeUpdateListener);
        this.navigation.addListener(this.mapManager.routeListener);
        // A zoom of 0 or NaN means keep the current zoom.
        if (zoom != 0.0 && !Float.isNaN(zoom)) {
            this.mapDisplayModel.setZoom(zoom, false);
        }
        this.locationTracker.reset();
        this.locationTracker.smoother.clear();
        this.routeTimer.setActive(true);
    }

    public final void setZoomLevel(float zoom) {
        this.mapDisplayModel.zoomTo(zoom);
    }

    final void keepScreenOn() {
        LightManager.acquire(this.context, 2);
    }

    private void releaseScreenOn() {
        LightManager.release(this.context, 2);
    }

    private void scheduleRouteRefresh(Route route) {
        // cancel(true) interrupts a refresh already running, so a stale route is never reloaded
        // after a switch.
        if (this.routeRefreshTask != null) {
            this.routeRefreshTask.cancel(true);
        }
        // Only kind 1 routes get periodic traffic reloads; other kinds leave routeRefreshTask
        // cancelled.
        if (route != null && route.meta.kind == 1) {
            MapManager mapManager = this.mapManager;
            NearbyCarParksModel carParks = this.routeModel;
            mapManager.trafficUpdater.load(route, carParks, false);
            // Reload the route data every 30 minutes
            this.routeRefreshTask = this.scheduler.scheduleAtFixedRate(new MapManager$4(mapManager, route, carParks), 30L, 30L, TimeUnit.MINUTES);
        }
        this.routeInfo.setRoute(route);
    }

    @Override
    public final void onRouteSelected(Route route) {
        this.releaseScreenOn();
        this.scheduleRouteRefresh(route);
    }

    @Override
    public final void onDaytime() {
        NavigationAnnouncer announcer = this.navigationController;
        if (!announcer.announced) {
            announcer.announced = true;
            announcer.play(NavigationAnnouncer.NOTICE_SAMPLE);
        }
        this.navigationState.refresh();
        this.trafficModel.invalidate();
    }

    @Override
    public final void onWaypointStateChanged(HandlingWaypointState waypointState) {
        switch (waypointState) {
            case SWITCH: {
                this.switchToNextWaypoint();
                break;
            }
            case CHOOSE: {
                Route route = this.mapManager.routes.getCurrentRoute();
                if (route != null && route.hasSmartPoints()) {
                    this.handlingState.showChoice(route);
                }
                break;
            }
            default: {
                getClass().getSimpleName();
                (new Object[1])[0] = waypointState;
                break;
            }
        }
    }

    public final void switchToNextWaypoint() {
        MapManager mapManager = this.mapManager;
        Route route = mapManager.routes.getCurrentRoute();
        Waypoint nextWaypoint;
        if (route != null && route.hasSmartPoints()) {
            // The index only moves forward while it is below the last point, so on the last
            // waypoint the state is still saved but nothing advances.
            if (route.waypointIndex != route.points.size() - 1) {
                route.waypointIndex++;
                Integer pointIndex = route.meta.pointIndex;
                // A missing point index counts as 1, the same default getPointIndex uses, so both
                // agree before the first switch.
                int index = pointIndex == null ? 1 : pointIndex;
                index++;
                route.meta = new RouteRequestBuilder(route.meta).setPointIndex(index).build();
                ClientEventLogger.getInstance().log(LogCategory.SMART_POINTS, route.getClass().getSimpleName(), "updateUserLocationIndex");
                mapManager.onRouteRequestChanged(route.meta);
            }
            mapManager.routeStorage.saveState();
            nextWaypoint = route.getNextWaypoint();
        } else {
            mapManager.getClass().getSimpleName();
            nextWaypoint = null;
        }
        if (nextWaypoint != null) {
            PointDescription description = this.coreServices.getDescriptionService().describe(nextWaypoint);
            this.showMessage(this.resources.getString(R.string.next_waypoint_label) + description.getLabel());
        }
    }

    @Override
    public final void onItem(WaypointInfo item, String label) {
        WarningType warningType = item.warningType;
        LocationList locations = item.locations;
        this.sendWarningReport(warningType.reportId.intValue(), locations, null, null, null, item.confirmed, label);
        FixedPoint2 position = locations.getFirst().position;
        Integer subtype = warningType.subtype;
        int typeId = subtype != null ? subtype.intValue() : warningType.id;
        WarningAttributes warningAttributes = WarningAttributes.empty();
        SectionControlAttributes sectionControlAttributes = SectionControlAttributes.empty();
        Warning warning = new Warning(typeId, position, warningAttributes, sectionControlAttributes);
        WarningsOverlay overlay = this.mapManager.warningsOverlay;
        // The reported list is replaced by a new container instead of being changed in place, and
        // a duplicate report is added only once.
        WarningList warnings = (WarningList) overlay.reportedWarnings.value;
        if (!warnings.contains(warning)) {
            int size = warnings.size();
            // toArray with one extra slot leaves room to append the new warning at index size.
            Warning[] warningArray = warnings.toArray(new Warning[size + 1]);
            warningArray[size] = warning;
            overlay.reportedWarnings = WarningListContainer.of(new WarningList(warningArray));
        }
    }

    @Override
    public final void onItemUnlabeled(WaypointInfo item) {
        this.onItem(item, null);
    }

    private void sendWarningReport(int reportId, LocationList locations, Boolean flag, String comment, Long timestamp, Boolean confirmed, String label) {
        Boolean mocked = this.mockDetector.isMocked(locations);
        this.jobRunner.executeWithProgress(new JobCallbackAdapter() {

            @Override
            public final void onSuccess(CancelableJob cancelableJob, Object object) {
                String message = ((ReportResponse) object).getMessage();
                if (StringUtils.isNotEmpty((CharSequence) message)) {
                    AbstractMapController.this.showMessage(message);
                }
            }

            @Override
            public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                AbstractMapController.this.errorHandler.setError(jobException);
            }
        }, new ReportWarningJob(reportId, locations, flag, mocked, confirmed, comment, timestamp, label), this.modelHolder);
    }

    @Override
    public final void onResult(int warningId, Boolean flag, String comment, long timestamp) {
        WarningType warningType = this.coreServices.getSession().configuration.getWarningTypes().find(warningId);
        if (warningType != null) {
            Integer reportId = warningType.reportId;
            if (reportId != null) {
                this.sendWarningReport(reportId.intValue(), this.locationService.getRecentLocations(), flag, comment, Long.valueOf(timestamp), null, null);
            }
        }
    }

    public final void setNavigatorFlags(boolean enabled) {
        RouteNavigator router = this.navigatorRouter;
        router.voicePaused = false;
        router.voiceEnabled = enabled;
    }

    @Override
    public final void setDaytime(boolean daytime) {
        this.mapController.setNightColors(!daytime);
        this.warningModel.setUseAlternateColors(!daytime);
    }

    public final void clearRouteModel() {
        this.errorHandler.clear();
        this.mapManager.releaseWorkers();
    }

    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        RouteInfoModel info = this.routeInfo;
        Bundle infoBundle = new Bundle();
        infoBundle.putBoolean("state.abroad", info.abroad);
        infoBundle.putBoolean("state.info_shown", info.infoShown);
        infoBundle.putBoolean("state.smart_backlight_shown", info.smartBacklightShown);
        infoBundle.putBoolean("state.show_abroad_warning", info.showAbroadWarning);
        bundle.putBundle("state.route_info_model", infoBundle);
        if (this.markedPoint != null) {
            bundle.putParcelable("state.marked_point", DataChunkParcelable.wrap(this.markedPoint));
        }
        return bundle;
    }

    /**
     * The bundle has to come from saveState; a missing route info bundle would fail on the
     * getBoolean calls.
     */
    public final void restoreState(Bundle bundle) {
        RouteInfoModel info = this.routeInfo;
        Bundle infoBundle = bundle.getBundle("state.route_info_model");
        info.abroad = infoBundle.getBoolean("state.abroad");
        info.infoShown = infoBundle.getBoolean("state.info_shown");
        info.smartBacklightShown = infoBundle.getBoolean("state.smart_backlight_shown");
        info.showAbroadWarning = infoBundle.getBoolean("state.show_abroad_warning");
        if (bundle.containsKey("state.marked_point")) {
            this.markedPoint = Waypoint.fromChunk((DataChunk) bundle.getParcelable("state.marked_point"));
            this.mapController.showMarker(this.markedPoint);
        }
    }

    public final long getLastTimestamp() {
        // Returns 0 when there is no history.
        return this.pointHistory.size() > 0 ? this.pointHistory.getTime(this.pointHistory.size() - 1).longValue() : 0L;
    }

    public final boolean hasHistory() {
        return this.pointHistory.size() > 0;
    }

    public final ParkingPayments getParkingPayments() {
        return this.parkingModel.payments;
    }

    public final PointHistory getHistory() {
        return this.pointHistory;
    }

    @Override
    public final void onZoomChanged(float zoom) {
        this.mapController.applyZoom(zoom);
    }

    public final void onLocationChanged(LocationInfo locationInfo) {
        if (locationInfo != null) {
            // The bearing is unboxed here without a null check, while updateLocation treats a null
            // bearing as NaN.
            this.mapController.centerOn(locationInfo.location, locationInfo.bearing.floatValue());
        }
    }

    public final void onLocation(FixedPoint2 point) {
        if (point != null) {
            this.mapController.centerOnPoint(point, 0.0f);
        }
    }

    protected final ModelBinder<WorkIndicatorModel> createMapBinder() {
        return this.mapController.createBinder(this.mainHandler, this);
    }

    @Override
    public final void onWarningsUpdated(final WarningListContainer container) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                MapManager mapManager = AbstractMapController.this.mapManager;
                mapManager.warningsOverlay.update(mapManager.routes.getCurrentRoute(), container);
                mapManager.warningsLayer.setWarnings((WarningList) container.value);
                WarningsOverlay overlay = AbstractMapController.this.mapManager.warningsOverlay;
                // Locally reported warnings are dropped in favour of the server list once it
                // arrives.
                overlay.reportedWarnings = overlay.warnings;
            }
        });
    }

    @Override
    public final RouteToken getCurrentRouteToken() {
        RouteToken routeToken = null;
        // A token is returned only while guidance is active, even if a route is loaded.
        if (this.navigationActive) {
            Route route = this.mapManager.routes.getCurrentRoute();
            if (route != null) {
                routeToken = route.definition.routeToken;
            }
        }
        return routeToken;
    }

    @Override
    public final void onRouteSummaryUpdate(final RouteStatus status, final RouteUpdateType updateType) {
        // Summary updates can arrive off the main thread; posting keeps storage writes, route
        // updates and audio on the main looper.
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                boolean showLongMessage = true;
                MapManager mapManager = AbstractMapController.this.mapManager;
                RouteStorage storage = mapManager.routeStorage;
                RouteRequest request = mapManager.getRouteRequest();
                // The id is allocated before the request and status are stored, and both are
                // written under it before the Route is built, so the stored files and the
                // in-memory route share one id.
                int routeId = storage.allocateId(updateType);
                storage.storeRequest(routeId, request);
                storage.storeStatus(routeId, status);
                Route route = new Route(routeId, request, status, storage.getExtras());
                new StringBuilder("man manager on update route: ").append(route.definition.routeToken);
                mapManager.updateRoute(route, updateType);
                MapEventListener listener = mapManager.mapEventListener;
                boolean notified;
                if (listener != null) {
                    listener.onRouteSelected(route);
                    notified = true;
                } else {
                    notified = false;
                }
                // Reroute feedback is given only when a map event listener took the route, which
                // resumeRouteGuidance arranges and setZoom-based modes clear, so plain map
                // browsing stays silent.
                if (notified && updateType.notifiable && updateType != RouteUpdateType.CHANGED_TO_LIVE_ROUTE) {
                    LightManager.signal(AbstractMapController.this.routeStore.rerouteSignal);
                    NavigationAnnouncer announcer = AbstractMapController.this.navigationController;
                    if (announcer.isLongReroutingEnabled()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        int counter = announcer.settings.getInt(RegistryKeys.LONG_CT_REROUTING_COUNTER);
                        // The long message is played at most 3 times and no more often than every 12 hours
                        if (counter >= 3 || announcer.lastLongReroutingMessage != 0L && currentTimeMillis - announcer.lastLongReroutingMessage <= 43200000L) {
                            showLongMessage = false;
                        }
                        // Only a played long message advances the counter and the timestamp, so a
                        // suppressed attempt never uses up one of the 3 allowed plays.
                        if (showLongMessage) {
                            announcer.lastLongReroutingMessage = currentTimeMillis;
                            announcer.settings.setLong(RegistryKeys.LAST_LONG_CT_REROUTING_MSG, currentTimeMillis);
                            counter++;
                            announcer.settings.setInt(RegistryKeys.LONG_CT_REROUTING_COUNTER, counter);
                        }
                        announcer.play(new AudioSample(showLongMessage ? NavigationAnnouncer.LONG_REROUTE_SAMPLE : NavigationAnnouncer.REROUTE_SAMPLE));
                    }
                }
            }
        });
    }

    @Override
    public final WarningsVersion getWarningsVersion() {
        WarningsOverlay overlay = this.mapManager.warningsOverlay;
        WarningsSnapshot snapshot = overlay.snapshot;
        // A snapshot's version takes precedence over the overlay's own version.
        return snapshot != null ? snapshot.version : overlay.version;
    }

    @Override
    public final void onSoundEnabledChanged(final boolean enabled) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AbstractMapController.this.coreServices.getSoundSettings().setEnabled(enabled, false);
            }
        });
    }

    @Override
    public final Integer getPointIndex() {
        Route route = this.navigation.getRoute();
        if (route != null) {
            RouteRequest request = route.meta;
            if (request != null) {
                Integer pointIndex = request.pointIndex;
                // A missing point index counts as 1.
                return pointIndex == null ? 1 : pointIndex.intValue();
            }
        }
        return null;
    }

    @Override
    public final LocationList getLocations() {
        return this.locationService.getLocations();
    }

    @Override
    public final boolean isLocationEnabled() {
        return this.locationService.isEnabled();
    }

    @Override
    public final void startLocation() {
        this.locationService.start();
    }

    @Override
    public final void stopLocation() {
        this.locationService.stop();
    }

    @Override
    public final void setLocationMode(Integer mode) {
        this.locationService.setUpdateMode(this.context, mode);
    }

    @Override
    public final int getWarningCategory(int warningType) {
        WarningType category = this.coreServices.getWarningRegistry().findById(warningType);
        // Returns -1 when the warning type has no category.
        return category != null && category.category != null ? category.category : -1;
    }

    @Override
    public final void setLastLocation(TrackedLocation location) {
        this.lastLocation = location;
    }

    public final TrackedLocation getLastLocation() {
        return this.lastLocation;
    }

    @Override
    public final Category getTrackerCategory() {
        return this.mapManager.isNavigating() ? Category.NAVIGATION_SCREEN : Category.MAP_SCREEN;
    }

    public final boolean showPlace(PointDescription description) {
        GeoLocation location;
        if (description != null) {
            location = description.point.getLocation();
        } else {
            location = null;
        }
        // moved is worked out before centring, since centring would make the comparison always
        // equal.
        boolean moved = location != null && !FixedPoint2.from(location).sameAs(FixedPoint2.from(this.mapController.getCenter()));
        this.mapController.showDescription(description);
        this.mapController.highlightPoint(description != null ? description.point : null);
        if (location != null) {
            this.mapController.centerOn(location, 0.0f);
        }
        return moved;
    }

    public final void centerOnGps() {
        LocationInfo locationInfo = this.locationService.getLastLocation();
        if (locationInfo != null) {
            this.mapController.centerOn(locationInfo.location, 0.0f);
            this.mapDisplayModel.setZoom(1.0f, false);
        } else {
            this.errorHandler.setMessage(this.resources.getString(R.string.gps_not_fixed));
        }
    }

    public final void showAlternatives(RouteAlternativesInfo info) {
        RouteAlternatives alternatives = this.navigation.getAlternatives();
        if (alternatives != null) {
            this.mapController.showAlternatives(alternatives);
            this.routePresenter.present(null, alternatives);
            this.zoomToBounds(alternatives.info.getBounds());
        } else {
            this.keepScreenOn();
            JobCallbackAdapter jobResultCallback = new JobCallbackAdapter() {

                @Override
                public final void onSuccess(CancelableJob cancelableJob, Object object) {
                    RouteAlternatives result = (RouteAlternatives) object;
                    AbstractMapController.this.navigation.setAlternatives(result);
                    AbstractMapController.this.showAlternatives(result.info);
                }

                @Override
                public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                    AbstractMapController.this.errorHandler.setError(jobException);
                }
            };
            RouteStorage storage = this.mapManager.routeStorage;
            // Storage must be loaded before the alternatives job is created.
            RouteStorage.ensureLoaded();
            this.jobRunner.execute(jobResultCallback, storage.new AlternativesJob(info));
        }
    }

    @Override
    public final void onAlternativesReady(RouteAlternatives alternatives) {
        this.navigation.setAlternatives(alternatives);
    }

    public final void setMarkedPoint(Waypoint point) {
        this.mapController.showMarker(point);
        this.markedPoint = point;
    }

    public final boolean hasAlternativesInfo() {
        return this.alternativesState.info != null;
    }

    public final void clearRouteData() {
        this.routeModel.clear();
    }

    private void onAlternativesCalculated(RouteAlternatives alternatives) {
        boolean showNoAlternatives = true;
        RouteAlternativesInfo info = alternatives.info;
        // Incomplete alternatives are shown for choosing only when there is no current route or no
        // alternative routes. Otherwise the first summary is calculated directly.
        if (!info.isComplete() && (this.mapManager.routes.getCurrentRoute() == null || alternatives.routes.isEmpty())) {
            RouteAlternativesInfo requestInfo = alternatives.info;
            if (requestInfo.request.alternativesEnabled != null ? requestInfo.request.alternativesEnabled.booleanValue() : false) {
                this.keepScreenOn();
                this.mapAtlasHolder.onAlternatives(alternatives);
                this.alternativesState.setInfo(info);
                this.zoomToBounds(info.getBounds());
                if (info.request != null) {
                    Boolean enabled = info.request.alternativesEnabled;
                    Boolean found = info.request.alternativesFound;
                    // The "no alternatives" notice appears only for a complete result with
                    // alternatives enabled but the found flag unset.
                    if (!info.isComplete() || enabled == null || !enabled || found != null) {
                        showNoAlternatives = false;
                    }
                } else {
                    showNoAlternatives = false;
                }
                if (showNoAlternatives) {
                    this.onProgress(R.string.no_alternatives_found_but_should);
                }
                return;
            }
        }
        // This assumes summaries has at least one entry.
        this.calculateRoute(((RouteSummary) Collections.unmodifiableList(info.summaries).get(0)).token, info, RouteUpdateType.ALTERNATIVE_SINGLE_ROUTE);
    }

    protected abstract Iterable<ModelBinder<?>> getModelBinders();
}
