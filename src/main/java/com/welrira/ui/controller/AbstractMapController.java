/*
 * Drives a map and navigation screen by wiring location fixes, route navigation, voice guidance,
 * warning overlays and many UI models together, then reacting to their events. The constructor
 * only stores collaborators; initialize() must run before anything else, since it builds the
 * settings store, route service, voice guidance and models, and registers the controller and its
 * helpers on the location tracker, location service and navigator. Mode switches
 * (setNavigationMode, startNavigation, resumeRouteGuidance) each first call the private
 * setZoom(float, boolean), which rebuilds the navigator's listener list and strips navigator
 * listeners from the tracker, and then add their own set. Callbacks that may come from background
 * work (alternatives ready, warning lists, network route updates, offline toggles) are posted to
 * mainHandler, so they change state on the main looper. setControllerHost and reset bind and
 * unbind the subclass's model binders.
 */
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
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.ParkingPayments;
import com.welrira.exceptions.JobException;
import com.welrira.geo.Degrees;
import com.welrira.geo.GeoPoints;
import com.pellevio.geom.FPSphericalProjection;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ReportSendingJob;
import com.welrira.light.BaseLightManager;
import com.welrira.light.DaytimeListener;
import com.welrira.light.LightIntentAction;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.SectionControlAttributes;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningAttributes;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.errors.LocationReportResponse;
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
import com.welrira.services.navigation.RouteSectionIndex;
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
import com.welrira.ui.model.SelectedPointModel;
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
import com.welrira.ui.mapview.MapOverlays;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.RouteUpdateType;
import com.welrira.utils.Formatter;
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

/**
 * Abstract only because subclasses supply the model binders through getModelBinders. One instance
 * serves many listener roles at once: it sits on the location tracker, on the navigator's listener
 * list, as the map manager's handlingListener during guidance and as the navigator's controller.
 */
public abstract class AbstractMapController
extends NavigatorListenerAdapter
implements CrashReporterProvider,DaytimeListener,MapEventListener,RemoteSession,RouteUpdateListener,OverlayFactory,RouteCallbacks,IndexMapper,CategoryProvider,RouteListener,BinderObserver,ZoomListener {
    /**
     * Car-park data for the current route. setControllerHost and scheduleRouteRefresh fill it
     * through coreService.request; startNavigation, resumeRouteGuidance and clearSelection reset
     * it.
     */
    protected NearbyCarParksModel routeModel;
    /**
     * Set to androidMapController in initialize, so it is null until initialize has run and most
     * methods depend on that.
     */
    public MapViewport mapController;
    public DataModel currentLocationModel;
    protected RouteWarningTracker navigationState;
    protected MainModel navigatorModels;
    protected MapModel parkingModel;
    /**
     * Set by resumeRouteGuidance when the whole route should be shown. The next onRouteUpdate
     * consumes it: it zooms to the route bounds and clears the flag. Several mode switches and
     * resumeTracking clear it without zooming.
     */
    public boolean routeUpdatePending;
    /**
     * True only after resumeRouteGuidance and false after startNavigation; getCurrentRoute returns
     * a route token only while it is true.
     */
    public boolean navigationActive;
    protected Handler mainHandler;
    protected boolean initialized;
    /**
     * Last fix passed to onLocationAcquired; stays null until the tracker delivers one.
     */
    protected TrackedLocation lastLocation;
    private RouteModelRefresher modelRefresher;
    private LocationUpdateHandler locationUpdateHandler;
    private NavigatorListener autoZoomListener;
    private MapAtlasRouteListener atlasRouteListener;
    private MapOverlays warningsOverlay;
    /**
     * Created lazily by the first resumeRouteGuidance and reused afterwards. It stays null until
     * then, so setWaypointMode needs guidance to have started once.
     */
    private WaypointNavigator navigatorRouter;
    /**
     * Built once in resumeRouteGuidance right after the navigator is created; on later resumes the
     * same instance is kept and only its warnings and index are cleared.
     */
    private VibrationWarner routeMarker;
    private CbWarningNotifier guidanceHandler;
    private NoopNavigatorListener routePlannerState;
    private RouteService routeService;
    private DefaultSettingsStore settings;
    /**
     * Periodic car-park request for kind 1 routes. It is cancelled before a new one is scheduled
     * and in release.
     */
    private ScheduledFuture<?> routeRefreshTask;
    /**
     * Last point passed to selectWaypoint, possibly null. saveState writes it into the bundle and
     * restoreState reads it back and redraws it.
     */
    private Waypoint markedPoint;
    protected TrafficLegendModel warningModel;
    protected NavigationModel mapModel;
    public VoiceGuidance navigationController;
    protected LightNavigatorListener routeStore;
    protected ButtonsVisibilityModel routeDataModel;
    protected ParkingDestinationModel alertModel;
    public CrashReporter crashReporter;
    /**
     * These final models exist from construction on, so the navigators and listeners built in
     * initialize and resumeRouteGuidance can share the same instances.
     */
    protected final SpeedLimitData routeSummaryModel = new SpeedLimitData();
    protected final NavigationStateModel pointHistory = new NavigationStateModel();
    protected final RouteSelectionModel routeInfoState = new RouteSelectionModel();
    protected final SpeedModel zoomModel = new SpeedModel();
    protected final RouteOptionsModel routeInfo = new RouteOptionsModel();
    protected final WaypointSwitchModel handlingState = new WaypointSwitchModel();
    public final AlternativesModel alternativesState = new AlternativesModel();
    /**
     * When true, fixes that fall outside the visible area pull the camera back to the user
     * (onRouteResult). Preview modes clear it; resumeTracking and resumeRouteGuidance set it
     * again.
     */
    public boolean followGps = true;
    /**
     * Maps each binder bound to the current host to its binding. Only binders the host supports
     * are entered, and reset empties the map.
     */
    private final Map<ModelBinder<?>, ModelBinder<?>.Binding> modelBinders = new HashMap<>();
    /**
     * A single thread, so refresh runs never overlap; it is created with the controller and
     * release leaves it running.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Observer of the shared night mode model, added in initialize and removed in release.
     */
    private final ModelListener routeEventListener = new ModelListener() {

        @Override
        public final void onModelChanged(InfoModel model) {
            // Only a true night mode acts; a change to false leaves the map controller's mode as
            // it is.
            if (((NightModeModel) model).nightMode) {
                AbstractMapController.this.mapController.setMode(true);
            }
        }
    };
    /**
     * Holds the atlas listener through a weak reference (see setAtlasListener), so this controller
     * does not keep that listener alive.
     */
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
    protected final SelectedPointModel locationModel;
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
    /**
     * Activated when a stored alternative route job succeeds in showAlternative.
     */
    final ActiveStateToggle activeStateToggle;

    /**
     * Only stores its arguments and reads the resources from the context. No listener is
     * registered and no model is built here; all of that waits for initialize.
     */
    public AbstractMapController(JobExecutor jobRunner, Context context, DataSupplier dataProvider, RouteNavigator navigation, MapManager mapManager, MapWorker worker, RouteUpdateListener routeUpdateListener, WorkIndicatorProxy modelHolder, BaseMapController androidMapController, MapMenuModel trafficModel, CameraSettingsModel mapDisplayModel, ErrorMessageModel errorHandler, NightModeModel sharedModel, CompassModel mapModeModel, SelectedPointModel locationModel, RouteState routeTimer, RouteTracker gpsStatusListener, LocationDispatcher locationTracker, VisibilityModel viewStateModel, TouchAutoHider routeInfoProvider, com.welrira.ui.navigator.listeners.NavigatorListener locationDisplay, MapNavigatorView routePresenter, WeakMapAtlasListenerProxy mapAtlasHolder, MockDetector mockDetector, LocationService locationService, CoreServices coreServices, Announcer voicePlayer, NavigationLocationTracker pathMonitor, ActiveStateToggle activeStateToggle) {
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

    /**
     * Builds the runtime objects and registers the listeners in an order that matters: each model
     * is created before the listener that writes into it, and mainHandler exists before the
     * alternatives callback that posts to it. The route service is started as soon as it is built,
     * with this controller as one of its callbacks.
     */
    public void initialize() {
        this.settings = new DefaultSettingsStore(this.context);
        this.routeService = new LiveRoutesRequester(this.mapWorker, this.locationService, this.navigation, this, this.mapManager, ClientEventLogger.getInstance());
        this.routeService.start();
        this.locationDisplay.setCallback(this.navigation);
        this.routeStore = new LightNavigatorListener(this.context, this.coreServices.getSyncRequest());
        PhraseFilter audioOutput = this.coreServices.getVoiceData();
        this.navigationController = new VoiceGuidance(audioOutput, this.mapManager, this.voicePlayer, this.settings);
        this.warningsOverlay = this.mapManager.overlays;
        this.warningModel = new TrafficLegendModel(this.coreServices.getServices());
        this.mapModel = new NavigationModel(this.routeInfoState, this.routeSummaryModel, this.pointHistory, this.settings);
        this.currentLocationModel = new DataModel(this.dataProvider.getDataModel());
        this.routeModel = new NearbyCarParksModel();
        this.atlasRouteListener = new MapAtlasRouteListener(this.mapAtlasHolder);
        this.routeDataModel = new ButtonsVisibilityModel();
        // The atlas route listener writes into the buttons visibility model, so the two share
        // state from here on.
        this.atlasRouteListener.mapModel = this.routeDataModel;
        this.mapManager.addRouteListener(this.atlasRouteListener);
        this.alertModel = new ParkingDestinationModel();
        this.parkingModel = new MapModel();
        // The worker's pending state is replaced with a tracker that reports route jobs to the map
        // manager.
        this.mapWorker.pendingState = new RouteJobTracker(this.context, this.mapManager);
        this.sharedModel.addObserver(this.routeEventListener);
        this.mainHandler = new Handler(this.context.getMainLooper());
        // Alternatives may be reported from a worker thread; posting the result lets
        // onAlternativesCalculated touch models and the map on the main looper.
        this.mapManager.navigationState = new RouteAlternativesListener() {

            @Override
            public final void onRouteAlternativesReady(final RouteAlternatives alternatives) {
                AbstractMapController.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        AbstractMapController.this.onAlternativesCalculated(alternatives);
                    }
                });
            }
        };
        this.navigation.controller = this;
        this.mapManager.statsCollector = new StatsListener(this);
        this.modelHolder.delegate = this.androidMapController;
        // From here mapController and androidMapController refer to the same object; later code
        // uses either name.
        this.mapController = this.androidMapController;
        this.autoZoomListener = new RouteProgressListener(this.mapDisplayModel, this.androidMapController);
        this.locationUpdateHandler = new LocationUpdateHandler(this.androidMapController, this.currentLocationModel, this.mapModeModel);
        this.mapManager.setMode(MapManager.MapManagerMode.ROUTE);
        this.navigatorModels = new MainModel();
        this.navigationState = new RouteWarningTracker(this.settings, this.routeStore, this.navigatorModels.routeModel);
        this.navigation.routeService = this.routeService;
        // The tracker's base listeners: camera updates, this controller (onLocationAcquired,
        // onRouteResult), the point history and the navigation model. Mode switches add more and
        // then strip them again through removeNavigatorListeners.
        this.locationTracker.addListener(this.locationUpdateHandler);
        this.locationTracker.addListener(this);
        this.locationTracker.addListener(this.pointHistory);
        this.locationTracker.addListener(this.mapModel);
        // The location service feeds the GPS status listener and the tracker. setControllerHost
        // adds both again and reset(true) removes them, so those calls should come in pairs.
        this.locationService.addListener(this.gpsStatusListener);
        this.locationService.addListener(this.locationTracker);
        this.guidanceHandler = new CbWarningNotifier(this.voicePlayer, this.context, audioOutput, this.coreServices.getRemoteData(), this.navigationState);
        this.routePlannerState = new NoopNavigatorListener(this.navigatorModels.averageSpeedModel);
        this.modelRefresher = new RouteModelRefresher(this.mapModel);
        this.trafficModel.clearVisible();
        // The navigator's four base listeners. The private setZoom rebuilds exactly this set,
        // which also drops anything added later, such as the waypoint navigator.
        this.navigation.addListener(this.routeUpdateListener);
        this.navigation.addListener(this.mapManager.uiObserver);
        this.navigation.addListener(this);
        this.navigation.addListener(this.mapManager.routeCallback);
        RouteStore storage = this.mapManager.routeRepository;
        // Restores the saved route declaration ("decl") at the store's current index, if that file
        // exists. A failed read passes null to setCurrentRoute, so a bad file clears the current
        // route rather than stopping initialization.
        File file = storage.getRouteFile(storage.getIndex(), "decl");
        if (file.exists()) {
            RouteRequest request;
            try {
                request = new RouteRequest(storage.readRouteData(file));
            }
            catch (IOException exception) {
                request = null;
            }
            storage.setCurrentRoute(request);
        }
        // Set only after every step above has run, so it marks a fully wired controller.
        this.initialized = true;
    }

    @Override
    public final MapManager getMapManager() {
        return this.mapManager;
    }

    public final MapMenuModel getTrafficModel() {
        return this.trafficModel;
    }

    /**
     * While the map controller is active the position comes from the current location model,
     * otherwise from the selected point model.
     */
    public final GeoLocation getCenterPosition() {
        return (this.mapController.isActive() ? this.currentLocationModel : this.locationModel).getRoute();
    }

    public final boolean canSaveParkingLocation() {
        return this.alertModel.isParking();
    }

    /**
     * A null point removes the marker; any other point is stored in the selected point model and
     * centred with bearing 0. In both cases selectWaypoint runs, so markedPoint becomes the
     * argument, null included.
     */
    public final void showWaypoint(Waypoint point) {
        if (point == null) {
            this.mapController.removeMarker((Waypoint) null);
        } else {
            GeoLocation location = point.getLocation();
            this.locationModel.setRoute(location);
            this.mapController.applyRouteZoom(location, 0.0f);
        }
        this.selectWaypoint(point);
    }

    @Override
    public final void onRouteUpdate(RouteDefinition route, RouteUpdateType updateType) {
        if (this.routeUpdatePending) {
            if (this.mapManager.isActive()) {
                this.mapController.setMode(false);
                // Live-route switches and status-only new routes are excluded, so these updates
                // keep the current camera instead of jumping to the route bounds.
                if (updateType.notifiable && updateType != RouteUpdateType.CHANGED_TO_LIVE_ROUTE && updateType != RouteUpdateType.STATUS_NEW_ROUTE) {
                    this.zoomToBounds(route.routeSummary.bounds);
                }
            }
            this.routeUpdatePending = false;
        } else if (updateType.notifiable) {
            this.ensureLocationTracking();
        }
        this.routeTimer.resetState();
        if (updateType.notifiable) {
            this.navigationState.reset();
        }
        this.setDimEnabled(route.meta.kind);
        this.scheduleRouteRefresh(route);
        this.trafficModel.showAll();
        this.mapController.startNavigation();
        this.updateNavigatorView();
        this.mapAtlasHolder.onRouteUpdate(updateType);
    }

    /**
     * Kinds 2 and 3 turn dimming off; any other kind turns it on. For example kind 1 sends "dim" =
     * true, kind 3 sends false. The flag goes out as a local broadcast to the light manager.
     */
    private void setDimEnabled(int kind) {
        boolean dim = kind != 2 && kind != 3;
        BaseLightManager.sendLocalBroadcast(this.context, LightIntentAction.DIM_ENABLE.createIntent().putExtra("dim", dim));
    }

    /**
     * Confirms the chosen alternative: screen-on is released and the map manager marks the
     * alternative as confirmed. The route repository job stores the alternative under the token;
     * on success the toggle is activated, the map manager gets the finished route and the point
     * history takes the route's start date. A failure goes to the error model.
     */
    public final void showAlternative(RouteToken token, RouteAlternativesInfo info, final RouteUpdateType updateType) {
        this.releaseScreenOn();
        this.mapManager.setAlternativeConfirmed(true);
        JobCallbackAdapter jobResultCallback = new JobCallbackAdapter() {

            @Override
            public final void onResult(CancelableJob cancelableJob, Object object) {
                RouteDefinition route = (RouteDefinition) object;
                new StringBuilder("abstract map controller route: ").append(route.definition.routeToken);
                AbstractMapController.this.activeStateToggle.activate();
                AbstractMapController.this.mapManager.notifyRouteComplete(route, updateType);
                RouteRequest routeRequest = route.meta;
                AbstractMapController.this.pointHistory.setTime(routeRequest.startDate);
            }

            @Override
            public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                AbstractMapController.this.errorHandler.setError(jobException);
            }
        };
        CancelableJob cancelableJob = this.mapManager.routeRepository.storeAlternatives(info, token);
        this.jobRunner.execute(jobResultCallback, cancelableJob);
    }

    @Override
    public final void onRouteUpdateFinished() {
    }

    /**
     * Fits the map to a bounding box: unlocks the camera, centres on the box centre with bearing 0
     * and sets the zoom to the larger of the two spans plus 20%. For spans of 10000 and 6000 the
     * zoom becomes 12000. isOutOfView later compares distances against half of this value.
     */
    public final void zoomToBounds(Bounds bounds) {
        double minLatitude = bounds.getMinY();
        double minLongitude = bounds.getMaxY();
        double maxLatitude = bounds.getMinX();
        double maxLongitude = bounds.getMaxX();
        this.mapController.setLocked(false);
        this.mapController.applyRouteZoom(GeoPoints.centerOf(bounds), 0.0f);
        double maxAbsLatitude = Math.max(Math.abs(maxLatitude), Math.abs(minLatitude));
        // Larger of the two spans in metres, with a 20% margin
        double span = Math.max((maxLatitude - minLatitude) * Degrees.latitudeDegreeLength(), (maxLongitude - minLongitude) * Degrees.longitudeDegreeLength(maxAbsLatitude) * this.mapController.getLastSpeed()) * 1.2000000476837158;
        this.mapDisplayModel.setZoom((float) span, false);
    }

    /**
     * Returns the camera to the user: clears the pending whole-route zoom, turns GPS following
     * back on, recentres on the last fix using its course, enables voice guidance, locks the map
     * in tracking mode and resets the zoom. Without any fix, every step except the recentring
     * still runs.
     */
    public final void resumeTracking() {
        this.routeUpdatePending = false;
        this.followGps = true;
        LocationInfo locationInfo = this.locationService.getLastInfo();
        if (locationInfo != null) {
            Float bearing = locationInfo.course;
            this.mapController.applyRouteZoom(locationInfo.location, bearing != null ? bearing.floatValue() : Float.NaN);
        }
        this.navigationController.enabled = true;
        this.enableLocationTracking();
        this.mapDisplayModel.resetZoom();
    }

    /**
     * Locks the camera, switches to tracking mode and confirms with the location tracking message.
     */
    private void enableLocationTracking() {
        this.mapController.setLocked(true);
        this.mapController.setMode(true);
        this.onProgress(R.string.location_tracking_on);
    }

    /**
     * The point is passed to removeMarker, and also becomes the point history's destination (null
     * clears it). Observers are then notified so the views redraw.
     */
    private void setCurrentPoint(Waypoint point) {
        this.mapController.removeMarker(point);
        NavigationStateModel history = this.pointHistory;
        history.destination = point != null ? point.getLocation() : null;
        history.notifyChanged();
    }

    public final Waypoint getSelectedWaypoint() {
        return this.locationModel.getLocation();
    }

    @Override
    public final void onRouteResult(TrackedLocation location, RouteDefinition route, Collection<RouteAction> overlays) {
        if (this.followGps && this.isOutOfView(location.sample.snapped)) {
            RouteState timer = this.routeTimer;
            // The timer is reset only when it has been reset before (lastTimestamp above 0) and more
            // than 5 seconds have passed, so that frequent out-of-view fixes do not restart it
            // over and over.
            if (SystemClock.elapsedRealtime() - timer.lastTimestamp > 5000L && timer.lastTimestamp > 0L) {
                timer.resetState();
            }
            // Tracking is forced back when no route is active or after an alternative was
            // confirmed; otherwise the user keeps the manual view.
            if (!this.mapManager.isActive() || this.mapManager.isAlternativeConfirmed()) {
                this.ensureLocationTracking();
            }
        }
        if (location.hasIndex() && !this.mapManager.isBusy()) {
            this.trafficModel.showAll();
        }
    }

    @Override
    public final void onRouteCleared() {
    }

    /**
     * Only outside navigation: the map centre is stored as a fixed-point key under
     * LAST_KNOWN_LOCATION. During navigation nothing is written.
     */
    public final void saveLastKnownLocation() {
        if (!this.mapManager.isActive()) {
            GeoLocation center = this.mapController.getRouteModel();
            this.settings.putLong(RegistryKeys.LAST_KNOWN_LOCATION, FixedPointLocation.fromLocation(center).toKey());
        }
    }

    /**
     * Only acts when the map controller is inactive. Outside navigation the view is just locked;
     * during navigation resumeTracking also recentres, resets zoom and enters tracking mode.
     */
    private void ensureLocationTracking() {
        if (!this.mapController.isActive()) {
            if (!this.mapManager.isActive()) {
                this.enableLocationTracking();
            } else {
                this.resumeTracking();
            }
        }
    }

    /**
     * A point counts as out of view when it is farther from the map centre than half the span of
     * the current zoom, the span zoomToBounds sets in metres.
     */
    private boolean isOutOfView(GeoLocation point) {
        GeoLocation center = this.mapController.getRouteModel();
        // The approximated distance is multiplied by 1000 and compared with half the active zoom.
        // For example, with a zoom of 2000, a distance of 1.5 gives 1500 > 1000, so the point is
        // out of view. A missing point or centre counts as in view.
        return point != null && center != null && 1000.0 * FPSphericalProjection.distanceApproximated(center, point) > this.mapDisplayModel.activeZoom().getZoom() / 2.0;
    }

    /**
     * True when any of three panels is showing: the radar target, the traffic legend or the active
     * navigation timer. hideOverlay closes them in this same order.
     */
    public final boolean isOverlayShown() {
        return this.navigationState.radarModel.hasTarget() || this.warningModel.visible || this.routeTimer.navigationModel.isActive();
    }

    /**
     * Each call closes only the first panel that is showing, so repeated calls close them one at a
     * time.
     */
    public final void hideOverlay() {
        RadarWarningModel panel = this.navigationState.radarModel;
        if (panel.hasTarget()) {
            panel.deactivate();
        } else if (this.warningModel.visible) {
            this.warningModel.setVisible(false);
        } else if (this.routeTimer.navigationModel.isActive()) {
            this.routeTimer.resetState();
        }
    }

    public final void showTrafficLegend() {
        this.warningModel.setVisible(true);
    }

    /**
     * Messages go through the error model's message slot, which the bound view shows.
     */
    public final void showToast(String message) {
        this.errorHandler.setMessage(message);
    }

    @Override
    public final void onProgress(int resId) {
        this.showToast(this.resources.getString(resId));
    }

    /**
     * Replaces the weak reference each time; once the listener is collected, the holder's
     * notifications no longer reach it.
     */
    public final void setAtlasListener(MapAtlasListener mapAtlasListener) {
        this.mapAtlasHolder.listenerRef = new WeakReference<>(mapAtlasListener);
    }

    @Override
    public final CrashReporter getReporter() {
        return this.crashReporter;
    }

    /**
     * Stops the route refresh task; the scheduler stays, as the controller outlives the map
     * screen and the next route schedules its refresh again.
     */
    public final void release() {
        if (this.routeRefreshTask != null) {
            this.routeRefreshTask.cancel(true);
        }
        // The navigators keep their location listeners, so guidance goes on under another screen
        // (the HUD); the map's next showing replaces them (setZoom).
        InfoModel model = this.sharedModel;
        // Undoes the registration done in initialize, so after release night mode no longer
        // switches the map mode.
        model.observers.removeElement(this.routeEventListener);
        this.mapController.stopNavigation();
    }

    /**
     * Only binders created by setControllerHost are unbound, since the host may not have supported every
     * binder type.
     */
    public final void reset(boolean removeLocationListeners) {
        for (ModelBinder<?> modelBinder : this.getModelBinders()) {
            if (this.modelBinders.containsKey(modelBinder)) {
                modelBinder.onDetach();
            }
        }
        // After clearing, onBinderChanged ignores every binder until setControllerHost binds them
        // again.
        this.modelBinders.clear();
        this.mapManager.releaseWorkers();
        // Only reset(true) removes the two location service listeners; reset(false) leaves them,
        // and a later setControllerHost would add them a second time.
        if (removeLocationListeners) {
            this.locationService.removeListener(this.locationTracker);
            this.locationService.removeListener(this.gpsStatusListener);
        }
    }

    /**
     * Attaches a view host. It registers the location service listeners, binds and refreshes each
     * binder the host supports, asks for car-park data when a route exists and applies the stored
     * traffic visibility to the map.
     */
    public final void setControllerHost(ModelBinderHost modelBinderHost) {
        // These mirror the removals in reset(true), so bind and clear calls should come in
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
        RouteDefinition route = mapManager.getRoute();
        if (route != null) {
            mapManager.coreService.request(route, carParks, false);
        }
        this.mapController.setTrafficVisible(this.settings.getBoolean(RegistryKeys.SHOW_TRAFFIC));
        this.settings.getInt(RegistryKeys.USER_CONTRAST);
    }

    @Override
    public final void onBinderChanged(ModelBinder<?> modelBinder) {
        ModelBinder.Binding binding = this.modelBinders.get(modelBinder);
        if (binding != null) {
            binding.update();
        }
    }

    /**
     * Preview (non-guidance) mode. The zoom is the view state's zoom if one is given, else 1.0
     * with defaultZoom, else NaN, which the private setZoom skips. The map is map-only unless a
     * route is active and mapOnly is false. GPS following, voice guidance and camera lock are
     * turned off, and handlingListener is cleared so network route updates do not reach onRoute.
     */
    public final void setNavigationMode(boolean defaultZoom, boolean mapOnly, MapViewState viewState, boolean timerActive) {
        this.setZoom(viewState != null ? viewState.zoom : (defaultZoom ? 1.0f : Float.NaN), !this.mapManager.isActive() || mapOnly);
        this.mapDisplayModel.clearAuto();
        this.mapDisplayModel.manualOverride = true;
        if (this.navigatorRouter != null) {
            this.navigatorRouter.clearAll();
        }
        // A new status navigator is built per call and added after the private setZoom has run
        // removeNavigatorListeners on the tracker; it also becomes the timer's slowDown target.
        LocationStatusNavigator previewListener = new LocationStatusNavigator(this.voicePlayer, this.settings, this.coreServices.getMapData(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeTimer);
        this.locationTracker.addListener(previewListener);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        this.routeTimer.slowDown = previewListener;
        // Applied after the private setZoom has set the flag to true, so the caller's timerActive
        // has the final say.
        this.routeTimer.setFlag(timerActive);
        this.routeUpdatePending = false;
        this.followGps = false;
        this.navigationController.enabled = false;
        this.mapController.setLocked(false);
        this.mapManager.handlingListener = null;
    }

    /**
     * Opens the preview on a point: startNavigation selects the destination, and then the zoom is
     * marked as manual, voice is turned off and the camera is unlocked. A non-null point is also
     * marked on the map.
     */
    public final void startRouteAt(Waypoint point, MapViewState viewState) {
        this.startNavigation(true, false, viewState);
        this.mapDisplayModel.manualOverride = true;
        this.navigationController.enabled = false;
        this.mapController.setLocked(false);
        if (point != null) {
            this.selectWaypoint(point);
        }
    }

    /**
     * Map-only preview for a destination. viewState must not be null, because its zoom and params
     * are read directly. GPS following is on only when the destination is not to be selected. The
     * car parks and the map view are reset, and the expanded state follows whether params.mode
     * differs from -1.
     */
    public final void startNavigation(boolean selectDestination, boolean centerOnDestination, MapViewState viewState) {
        this.setZoom(viewState.zoom, true);
        this.mapDisplayModel.clearAuto();
        if (this.navigatorRouter != null) {
            this.navigatorRouter.clearAll();
        }
        LocationStatusNavigator previewListener = new LocationStatusNavigator(this.voicePlayer, this.settings, this.coreServices.getMapData(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeTimer);
        this.locationTracker.addListener(previewListener);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        this.routeTimer.slowDown = previewListener;
        this.routeTimer.setFlag(false);
        this.routeUpdatePending = false;
        this.followGps = !selectDestination;
        this.navigationController.enabled = false;
        this.routeModel.reset();
        this.mapController.resetView();
        this.locationModel.setExpanded(viewState.params.mode != -1);
        this.mapManager.handlingListener = null;
        Waypoint destination = viewState.params.location;
        // viewState.omitLocalization makes the destination select or centre only on the first show;
        // later restores just redraw the marker.
        boolean firstShow = !viewState.omitLocalization;
        viewState.omitLocalization = true;
        // On first show with a destination: selecting shows and marks it; otherwise centering
        // makes it the current point and moves to the GPS fix; with both flags false nothing
        // happens. In all other cases the marker is simply redrawn, or cleared when the
        // destination is null.
        if (firstShow && destination != null) {
            if (selectDestination) {
                this.showWaypoint(destination);
            } else if (centerOnDestination) {
                this.setCurrentPoint(destination);
                this.centerOnGps();
            }
        } else {
            this.mapController.applyMarker(destination);
        }
        // Preview is not guidance, so getCurrentRoute returns null from here until
        // resumeRouteGuidance.
        this.navigationActive = false;
        this.mapController.startNavigation();
        this.updateNavigatorView();
    }

    /**
     * Enters turn-by-turn guidance. The first call builds the waypoint navigator with its
     * listeners and vibration marker; later calls reset it and reuse everything. It then registers
     * the guidance listeners on the tracker and navigator, sets the camera mode and becomes the
     * map manager's handlingListener.
     */
    public final void resumeRouteGuidance(boolean showWholeRoute, int routeKind, boolean trackingMode, boolean freshStart, float zoom) {
        this.setZoom(zoom, false);
        if (this.navigatorRouter == null) {
            this.navigatorRouter = new WaypointNavigator(this.voicePlayer, this.settings, this.coreServices.getMapData(), this.routeSummaryModel, this.pointHistory, this.parkingModel, this.routeModel, this.routeTimer, this.navigation);
            this.navigatorRouter.addListener(this.navigationController);
            this.navigatorRouter.addListener(this.modelRefresher);
            this.navigatorRouter.addListener(new NavigatorUiListener(this.routeInfoState, this.zoomModel));
            this.navigatorRouter.addListener(this.autoZoomListener);
            this.navigatorRouter.addListener(this.routeStore);
            this.navigatorRouter.addListener(this.pathMonitor);
            this.navigatorRouter.addListener(this.atlasRouteListener);
            this.navigatorRouter.addListener(this);
            // Loads map pages for each progress step, at the map level matching the current zoom.
            this.navigatorRouter.addListener(new NavigatorListenerAdapter() {

                @Override
                public final void onRouteProgress(PackedLandmarks element, int index, float distance) {
                    MapManager mapManager = AbstractMapController.this.mapManager;
                    RouteSectionIndex position = new RouteSectionIndex(element, index, distance, MapLevel.forZoom(AbstractMapController.this.mapDisplayModel.activeZoom().getZoom()));
                    mapManager.mapDisplay.updatePages(position);
                }
            });
            // Cleared so that the check below builds a marker that includes the new route's
            // events.
            this.routeMarker = null;
        } else {
            this.navigatorRouter.resetRoute();
            this.routeModel.reset();
            // The reused marker drops its warnings and resets its index to -1, so it starts over
            // on the current route.
            VibrationWarner marker = this.routeMarker;
            marker.warnings = null;
            marker.currentIndex = -1;
        }
        this.locationTracker.addListener(this.locationDisplay);
        this.locationTracker.addListener(this.navigatorRouter);
        this.locationTracker.addListener(this.guidanceHandler);
        this.locationTracker.addListener(this.routePlannerState);
        // Added again on every call because the private setZoom above rebuilt the navigator's
        // listener list without it.
        this.navigation.addListener(this.navigatorRouter);
        this.routeTimer.slowDown = this.navigatorRouter;
        // A whole-route view is wanted only outside tracking mode; the view is reset now, and the
        // next onRouteUpdate zooms to the route.
        this.routeUpdatePending = showWholeRoute && !trackingMode;
        if (this.routeUpdatePending) {
            this.mapController.resetView();
        }
        this.followGps = true;
        if (freshStart) {
            // On a fresh start the voice guidance is told of the route kind, with no route passed.
            this.navigationController.onRouteChanged(routeKind, null);
        }
        this.navigationController.enabled = trackingMode;
        this.mapController.setLocked(trackingMode);
        this.locationModel.setExpanded(false);
        // With this set, network route updates (onRouteUpdate with a status) call onRoute, which
        // reschedules the car-park refresh and releases screen-on.
        this.mapManager.handlingListener = this;
        // Only true right after the navigator was created. Routes of type three give the marker
        // their events; other routes give it none.
        if (this.routeMarker == null) {
            if (this.mapManager.getRoute() != null && this.mapManager.getRoute().isTypeThree()) {
                this.routeMarker = new VibrationWarner(this.context, this.mapManager.getRoute().getEvents());
            } else {
                this.routeMarker = new VibrationWarner(this.context);
            }
            this.navigatorRouter.routeListeners.addElement(this.routeMarker);
        }
        // A fresh start clears every route info flag, including the four that saveState persists.
        if (freshStart) {
            RouteOptionsModel info = this.routeInfo;
            info.enabled = false;
            info.changed = false;
            info.visibleChanged = false;
            info.refreshNeeded = false;
            info.done = false;
            info.confirmed = false;
        }
        this.setDimEnabled(routeKind);
        this.navigationActive = true;
        this.routeTimer.setFlag(false);
        // Tracking mode resets the zoom. Otherwise, showing the whole route zooms to the
        // navigator's map bounds when there are any; with neither, the zoom given to setZoom
        // stays.
        if (trackingMode) {
            this.mapDisplayModel.resetZoom();
        } else if (showWholeRoute) {
            Bounds bounds = this.navigation.getCurrentMap();
            if (bounds != null) {
                this.mapController.setMode(false);
                this.zoomToBounds(bounds);
            }
        }
    }

    /**
     * The presenter gets the current route and navigation state during navigation, and nulls
     * otherwise.
     */
    private void updateNavigatorView() {
        if (this.mapManager.isActive()) {
            this.routePresenter.onRouteEvent(this.mapManager.getRoute(), this.mapManager.getNavigationState());
        } else {
            this.routePresenter.onRouteEvent((RouteDefinition) null, (RouteAlternatives) null);
        }
    }

    /**
     * Shared first step of every mode switch. It switches the map manager mode and, when setMode
     * reports true, hides traffic and restarts the map view. It sets north-up for map-only, clears
     * the current point, rebuilds the navigator's base listeners, applies a zoom other than 0 or
     * NaN, strips navigator listeners from the tracker and resets the speed gate. The timer flag
     * is set to true, and callers may override it.
     */
    private void setZoom(float zoom, boolean mapOnly) {
        if (this.mapManager.setMode(mapOnly ? MapManager.MapManagerMode.MAP_ONLY : MapManager.MapManagerMode.ROUTE)) {
            this.trafficModel.clearVisible();
            this.mapController.startNavigation();
            this.updateNavigatorView();
        }
        this.mapModeModel.setNorthUp(mapOnly);
        this.setCurrentPoint(null);
        RouteNavigator hub = this.navigation;
        if (hub.listeners != null) {
            hub.listeners.clear();
        }
        hub.listeners = new ArrayList<>();
        this.navigation.addListener(this);
        this.navigation.addListener(this.mapManager.uiObserver);
        this.navigation.addListener(this.routeUpdateListener);
        this.navigation.addListener(this.mapManager.routeCallback);
        if (zoom != 0.0 && !Float.isNaN(zoom)) {
            this.mapDisplayModel.setZoom(zoom, false);
        }
        this.locationTracker.removeNavigatorListeners();
        this.locationTracker.speedGate.reset();
        this.routeTimer.setFlag(true);
    }

    /**
     * Public overload: a zoom step on the display model, with no mode change.
     */
    public final void setZoom(float zoom) {
        this.mapDisplayModel.applyStep(zoom);
    }

    /**
     * keepScreenOn and releaseScreenOn pair up on the same id 2; the alternatives flow turns it on
     * and picking or receiving a route turns it off.
     */
    final void keepScreenOn() {
        BaseLightManager.sendPermanentOn(this.context, 2);
    }

    private void releaseScreenOn() {
        BaseLightManager.sendPermanentOff(this.context, 2);
    }

    /**
     * Any earlier refresh is cancelled first. Only kind 1 routes get an immediate car-park request
     * plus the periodic one; for other kinds or a null route nothing is scheduled. The route info
     * model takes the route in every case, null included.
     */
    private void scheduleRouteRefresh(RouteDefinition route) {
        if (this.routeRefreshTask != null) {
            this.routeRefreshTask.cancel(true);
        }
        if (route != null && route.meta.kind == 1) {
            MapManager mapManager = this.mapManager;
            NearbyCarParksModel carParks = this.routeModel;
            mapManager.coreService.request(route, carParks, false);
            // Reload the route data every 30 minutes
            this.routeRefreshTask = this.scheduler.scheduleAtFixedRate(new CarParksRequestRunnable(mapManager, route, carParks), 30L, 30L, TimeUnit.MINUTES);
        }
        this.routeInfo.setRoute(route);
    }

    @Override
    public final void onRoute(RouteDefinition route) {
        this.releaseScreenOn();
        this.scheduleRouteRefresh(route);
    }

    @Override
    public final void onDone() {
        VoiceGuidance announcer = this.navigationController;
        if (!announcer.pending) {
            announcer.pending = true;
            announcer.playPhrase(VoiceGuidance.rerouteSound);
        }
        this.navigationState.reset();
        this.trafficModel.clearVisible();
    }

    @Override
    public final void onWaypoint(HandlingWaypointState waypointState) {
        switch (waypointState) {
            case SWITCH: {
                this.skipWaypoint();
                break;
            }
            case CHOOSE: {
                RouteDefinition route = this.mapManager.getRoute();
                if (route != null && route.hasMoreWaypoints()) {
                    this.handlingState.setRoute(route);
                }
                break;
            }
            default: {
                getClass().getSimpleName();
                break;
            }
        }
    }

    /**
     * Advances the route to its next waypoint unless it is already on the last one. For example,
     * with three waypoints at index 1, the index becomes 2, the store offset goes up and
     * userLocationIndex goes from null (counted as 1) to 2. At the last index only the store
     * update and the next waypoint lookup run. A found waypoint is announced by name in a toast.
     */
    public final void skipWaypoint() {
        MapManager mapManager = this.mapManager;
        RouteDefinition route = mapManager.getRoute();
        Waypoint nextWaypoint;
        if (route != null && route.hasMoreWaypoints()) {
            if (route.currentWaypointIndex != route.waypoints.size() - 1) {
                route.currentWaypointIndex++;
                mapManager.routeRepository.incrementOffset();
                Integer pointIndex = route.meta.userLocationIndex;
                // A missing point index counts as 1, the same default getVersion uses, so both
                // agree before the first switch.
                int index = pointIndex == null ? 1 : pointIndex;
                index++;
                // The request is rebuilt with the new index and sent to the map manager;
                // getVersion reports this index from then on.
                route.meta = new RouteBuilder(route.meta).setPointIndex(index).build();
                ClientEventLogger.getInstance().log(LogCategory.SMART_POINTS, route.getClass().getSimpleName(), "updateUserLocationIndex");
                mapManager.onRouteChanged(route.meta);
            }
            mapManager.routeRepository.setCurrentRoute(route.meta);
            nextWaypoint = route.nextWaypoint();
        } else {
            mapManager.getClass().getSimpleName();
            nextWaypoint = null;
        }
        if (nextWaypoint != null) {
            FavoriteLocation description = this.coreServices.getUserLocations().getOrCreate(nextWaypoint);
            this.showToast(this.resources.getString(R.string.next_waypoint_label) + description.getName());
        }
    }

    @Override
    public final void onItemWithLabel(WaypointInfo item, String label) {
        WarningType warningType = item.location;
        LocationList locations = item.address;
        this.sendWarningReport(warningType.reportAs != null ? warningType.reportAs.intValue() : warningType.typeId, locations, null, null, null, item.flag, label);
        FixedPointLocation position = locations.items[0].location;
        Integer subtype = warningType.reportAs;
        int typeId = subtype != null ? subtype.intValue() : warningType.typeId;
        WarningAttributes warningAttributes = WarningAttributes.empty();
        SectionControlAttributes sectionControlAttributes = SectionControlAttributes.empty();
        Warning warning = new Warning(typeId, position, warningAttributes, sectionControlAttributes);
        MapOverlays overlay = this.warningsOverlay;
        WarningList warnings = (WarningList) overlay.secondaryWarnings.obj;
        if (!warnings.contains(warning)) {
            int size = warnings.size();
            // The array has one more slot than the list; for four warnings it has five and the new
            // warning goes into index 4.
            Warning[] warningArray = warnings.toArray(new Warning[size + 1]);
            warningArray[size] = warning;
            overlay.secondaryWarnings = WarningListContainer.wrapList(new WarningList(warningArray));
        }
    }

    @Override
    public final void onItem(WaypointInfo item) {
        this.onItemWithLabel(item, null);
    }

    /**
     * Runs mock detection on the locations before sending, so the report carries that result. The
     * job runs with a work indicator; a non-empty server message is shown as a toast and a failure
     * goes to the error model.
     */
    private void sendWarningReport(int reportId, LocationList locations, Boolean flag, String comment, Long timestamp, Boolean confirmed, String label) {
        Boolean mocked = this.mockDetector.detectMock(locations);
        this.jobRunner.executeWithIndicator(new JobCallbackAdapter() {

            @Override
            public final void onResult(CancelableJob cancelableJob, Object object) {
                String message = ((LocationReportResponse) object).getMessage();
                if (Formatter.isNotEmpty((CharSequence) message)) {
                    AbstractMapController.this.showToast(message);
                }
            }

            @Override
            public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                AbstractMapController.this.errorHandler.setError(jobException);
            }
        }, new ReportSendingJob(reportId, locations, flag, mocked, confirmed, comment, timestamp, label), this.modelHolder);
    }

    @Override
    public final void onResult(int warningId, Boolean flag, String comment, long timestamp) {
        WarningType warningType = this.coreServices.getRemoteData().storage.getWarnings().findById(warningId);
        if (warningType != null) {
            Integer reportId = warningType.reportAs;
            if (reportId != null) {
                this.sendWarningReport(reportId.intValue(), this.locationService.getHistory(), flag, comment, Long.valueOf(timestamp), null, null);
            }
        }
    }

    /**
     * Unpauses the waypoint navigator and sets its suppression; it needs resumeRouteGuidance to
     * have created the navigator.
     */
    public final void setWaypointMode(boolean enabled) {
        WaypointNavigator router = this.navigatorRouter;
        router.paused = false;
        router.suppressed = enabled;
    }

    @Override
    public final void setDaytime(boolean daytime) {
        this.mapController.setNightMode(!daytime);
        this.warningModel.setUseAlternateColors(!daytime);
    }

    public final void resetRouteView() {
        this.errorHandler.clear();
        this.mapManager.releaseWorkers();
    }

    /**
     * Persists four of the route info flags under "state." keys, and the marked point only when
     * one is set.
     */
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        RouteOptionsModel info = this.routeInfo;
        Bundle infoBundle = new Bundle();
        infoBundle.putBoolean("state.abroad", info.enabled);
        infoBundle.putBoolean("state.info_shown", info.changed);
        infoBundle.putBoolean("state.smart_backlight_shown", info.confirmed);
        infoBundle.putBoolean("state.show_abroad_warning", info.refreshNeeded);
        bundle.putBundle("state.route_info_model", infoBundle);
        if (this.markedPoint != null) {
            bundle.putParcelable("state.marked_point", DataChunkParcelable.fromBuilder(this.markedPoint));
        }
        return bundle;
    }

    /**
     * Expects a bundle written by saveState: the route info bundle is read without a null check. A
     * marked point, if present, is rebuilt from its parcel and drawn again.
     */
    public final void restoreState(Bundle bundle) {
        RouteOptionsModel info = this.routeInfo;
        Bundle infoBundle = bundle.getBundle("state.route_info_model");
        info.enabled = infoBundle.getBoolean("state.abroad");
        info.changed = infoBundle.getBoolean("state.info_shown");
        info.confirmed = infoBundle.getBoolean("state.smart_backlight_shown");
        info.refreshNeeded = infoBundle.getBoolean("state.show_abroad_warning");
        if (bundle.containsKey("state.marked_point")) {
            this.markedPoint = Waypoint.fromStorage((DataChunkParcelable) bundle.getParcelable("state.marked_point"));
            this.mapController.applyMarker(this.markedPoint);
        }
    }

    /**
     * The last entry of the point history gives the arrival time; an empty history gives 0.
     */
    public final long getArrivalTime() {
        return this.pointHistory.size() > 0 ? this.pointHistory.getTimeAt(this.pointHistory.size() - 1).longValue() : 0L;
    }

    public final boolean isOnRoute() {
        return this.pointHistory.size() > 0;
    }

    public final ParkingPayments getParkingPayments() {
        return this.parkingModel.map;
    }

    public final NavigationStateModel getHistory() {
        return this.pointHistory;
    }

    @Override
    public final void onZoomChanged(float zoom) {
        this.androidMapController.onZoomChanged(zoom);
    }

    public final void setPosition(LocationInfo locationInfo) {
        if (locationInfo != null) {
            // A null bearing is treated as NaN, as in resumeTracking.
            Float bearing = locationInfo.course;
            this.mapController.applyRouteZoom(locationInfo.location, bearing != null ? bearing.floatValue() : Float.NaN);
        }
    }

    /**
     * Centres with bearing 0; a null point leaves the camera as it is.
     */
    public final void setPosition(FixedPointLocation point) {
        if (point != null) {
            this.mapController.applyRouteZoom(point, 0.0f);
        }
    }

    /**
     * Uses mainHandler, so it must be called after initialize.
     */
    protected final ModelBinder<WorkIndicatorModel> createMapBinder() {
        return this.mapController.createBinder(this.mainHandler, this);
    }

    @Override
    public final void handleRequest(final WarningListContainer container) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                MapManager mapManager = AbstractMapController.this.mapManager;
                mapManager.overlays.primaryWarnings = container;
                MapOverlays overlay = AbstractMapController.this.warningsOverlay;
                overlay.secondaryWarnings = overlay.primaryWarnings;
            }
        });
    }

    @Override
    public final RouteToken getCurrentRoute() {
        RouteToken routeToken = null;
        if (this.navigationActive) {
            RouteDefinition route = this.mapManager.getRoute();
            if (route != null) {
                routeToken = route.definition.routeToken;
            }
        }
        return routeToken;
    }

    @Override
    public final void onRouteUpdate(final com.welrira.net.protocol.objects.RouteDefinition status, final RouteUpdateType updateType) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                boolean showLongMessage = true;
                MapManager mapManager = AbstractMapController.this.mapManager;
                RouteStore storage = mapManager.routeRepository;
                RouteRequest request = mapManager.getCurrentRoute();
                int routeId = storage.allocateIndex(updateType);
                storage.replaceDeclaration(routeId, request);
                storage.storeDefinition(routeId, status);
                RouteDefinition route = new RouteDefinition(routeId, request, status, storage.getOffset());
                new StringBuilder("man manager on update route: ").append(route.definition.routeToken);
                mapManager.notifyRouteComplete(route, updateType);
                MapEventListener listener = mapManager.handlingListener;
                boolean notified;
                if (listener != null) {
                    listener.onRoute(route);
                    notified = true;
                } else {
                    notified = false;
                }
                if (notified && updateType.notifiable && updateType != RouteUpdateType.CHANGED_TO_LIVE_ROUTE) {
                    BaseLightManager.sendEvent(AbstractMapController.this.context);
                    VoiceGuidance announcer = AbstractMapController.this.navigationController;
                    if (announcer.canAnnounce()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        int counter = announcer.settings.getInt(RegistryKeys.LONG_CT_REROUTING_COUNTER);
                        // The long message is played at most 3 times and no more often than every 12 hours
                        if (counter >= 3 || announcer.lastCtRerouteTime != 0L && currentTimeMillis - announcer.lastCtRerouteTime <= 43200000L) {
                            showLongMessage = false;
                        }
                        if (showLongMessage) {
                            announcer.lastCtRerouteTime = currentTimeMillis;
                            announcer.settings.putLong(RegistryKeys.LAST_LONG_CT_REROUTING_MSG, currentTimeMillis);
                            counter++;
                            announcer.settings.putInt(RegistryKeys.LONG_CT_REROUTING_COUNTER, counter);
                        }
                        announcer.playPhrase(showLongMessage ? VoiceGuidance.rerouteCtLongSound : VoiceGuidance.rerouteCtSound);
                    }
                }
            }
        });
    }

    @Override
    public final ContentHash getProfile() {
        MapOverlays overlay = this.warningsOverlay;
        WarningListContainer snapshot = overlay.primaryWarnings;
        return snapshot != null ? snapshot.hash : overlay.secondaryWarnings.hash;
    }

    @Override
    public final void setOffline(final boolean enabled) {
        this.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                AbstractMapController.this.coreServices.getPlanner().setDayTime(enabled, false);
            }
        });
    }

    @Override
    public final Integer getVersion() {
        RouteDefinition route = this.navigation.getCurrentRoute();
        if (route != null) {
            RouteRequest request = route.meta;
            if (request != null) {
                Integer pointIndex = request.userLocationIndex;
                return pointIndex == null ? 1 : pointIndex.intValue();
            }
        }
        return null;
    }

    @Override
    public final LocationList getSettings() {
        return this.locationService.getLocations();
    }

    @Override
    public final boolean isConnected() {
        return this.locationService.isActive();
    }

    @Override
    public final void start() {
        this.locationService.trimCache();
    }

    @Override
    public final void stop() {
        this.locationService.resetCacheOffset();
    }

    @Override
    public final void setSessionId(Integer mode) {
        this.locationService.flush(this.context, mode);
    }

    @Override
    public final int mapIndex(int warningType) {
        WarningType category = this.coreServices.getRemoteData().storage.getWarnings().findById(warningType);
        return category != null && category.category != null ? category.category : -1;
    }

    @Override
    public final void onLocationAcquired(TrackedLocation location) {
        this.lastLocation = location;
    }

    public final TrackedLocation getLastLocation() {
        return this.lastLocation;
    }

    @Override
    public final Category getCategory() {
        return this.mapManager.isActive() ? Category.NAVIGATION_SCREEN : Category.MAP_SCREEN;
    }

    /**
     * Returns true only when the location differs from the current map centre at fixed-point
     * precision, so an unchanged or missing location gives false. The route item and marker are
     * always applied, and the camera moves only when there is a location.
     */
    public final boolean showLocation(FavoriteLocation description) {
        GeoLocation location;
        if (description != null) {
            location = description.location.getLocation();
        } else {
            location = null;
        }
        boolean moved = location != null && !FixedPointLocation.fromLocation(location).equals(FixedPointLocation.fromLocation(this.mapController.getRouteModel()));
        this.mapController.applyRouteItem(description);
        this.mapController.clearMarker(description != null ? description.location : null);
        if (location != null) {
            this.mapController.applyRouteZoom(location, 0.0f);
        }
        return moved;
    }

    /**
     * Centres on the last fix at zoom 1.0; with no fix yet, it only shows the "GPS not fixed"
     * message.
     */
    public final void centerOnGps() {
        LocationInfo locationInfo = this.locationService.getLastInfo();
        if (locationInfo != null) {
            this.mapController.applyRouteZoom(locationInfo.location, 0.0f);
            this.mapDisplayModel.setZoom(1.0f, false);
        } else {
            this.errorHandler.setMessage(this.resources.getString(R.string.gps_not_fixed));
        }
    }

    /**
     * Cached alternatives are drawn and fitted at once, and the info argument is not used.
     * Otherwise screen-on is kept and a repository job computes them; on success they are cached
     * on the navigator and this method runs again, now taking the cached branch.
     */
    public final void showAlternatives(RouteAlternativesInfo info) {
        RouteAlternatives alternatives = this.navigation.getAlternatives();
        if (alternatives != null) {
            this.mapController.applyWaypoint(alternatives);
            this.routePresenter.onRouteEvent(null, alternatives);
            this.zoomToBounds(alternatives.alternatives.getBounds());
        } else {
            this.keepScreenOn();
            JobCallbackAdapter jobResultCallback = new JobCallbackAdapter() {

                @Override
                public final void onResult(CancelableJob cancelableJob, Object object) {
                    RouteAlternatives result = (RouteAlternatives) object;
                    AbstractMapController.this.navigation.setAlternatives(result);
                    AbstractMapController.this.showAlternatives(result.alternatives);
                }

                @Override
                public final void onFailure(CancelableJob cancelableJob, JobException jobException) {
                    AbstractMapController.this.errorHandler.setError(jobException);
                }
            };
            RouteStore storage = this.mapManager.routeRepository;
            // Must run on the main thread; the job is an inner class of the route store.
            RouteStore.ensureMainThread();
            this.jobRunner.execute(jobResultCallback, storage.new AlternativesJob(info));
        }
    }

    @Override
    public final void setNavigationListener(RouteAlternatives alternatives) {
        this.navigation.setAlternatives(alternatives);
    }

    /**
     * Draws the marker and remembers the point for saveState.
     */
    public final void selectWaypoint(Waypoint point) {
        this.mapController.applyMarker(point);
        this.markedPoint = point;
    }

    public final boolean hasRouteInfo() {
        return this.alternativesState.alternatives != null;
    }

    public final void clearSelection() {
        this.routeModel.reset();
    }

    /**
     * Decides between letting the user choose and starting at once. A multi-route result, with no
     * current route or no standard routes and computeAlternative set, is shown for choice with the
     * screen kept on and the map fitted to all routes. Every other result goes straight to
     * showAlternative with the first summary's key.
     */
    private void onAlternativesCalculated(RouteAlternatives alternatives) {
        boolean showNoAlternatives = true;
        RouteAlternativesInfo info = alternatives.alternatives;
        if (!info.isSingleRoute() && (this.mapManager.getRoute() == null || alternatives.standardRoutes.isEmpty())) {
            RouteAlternativesInfo requestInfo = alternatives.alternatives;
            // A missing computeAlternative counts as false.
            if (requestInfo.routeMeta.computeAlternative != null ? requestInfo.routeMeta.computeAlternative.booleanValue() : false) {
                this.keepScreenOn();
                this.mapAtlasHolder.onNavigationEvent(alternatives);
                this.alternativesState.setAlternatives(info);
                this.zoomToBounds(info.getBounds());
                if (info.routeMeta != null) {
                    Boolean enabled = info.routeMeta.computeAlternative;
                    Boolean found = info.routeMeta.recompute;
                    if (!info.isSingleRoute() || enabled == null || !enabled || found != null) {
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
        // The summaries list must not be empty, since the first entry is read.
        this.showAlternative(Collections.unmodifiableList(info.summaries).get(0).routeKey, info, RouteUpdateType.ALTERNATIVE_SINGLE_ROUTE);
    }

    /**
     * Iterated by both setControllerHost and reset, so it should return the same binder instances
     * each time; otherwise reset cannot find the bound ones in modelBinders.
     */
    protected abstract Iterable<ModelBinder<?>> getModelBinders();
}
