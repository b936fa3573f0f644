/*
 * Coordinates map data and route state for navigation. Tile lookups pick between a regular and a
 * simplified MapController. Route requests become TripDownloadJobs run by MapWorker. Finished
 * routes are pushed into the navigator, the tile panel and the segment loader, and then to
 * registered route observers. Job outcomes arrive through the JobCallbackAdapter callbacks, and
 * position checks decide on automatic rerouting with RouteRequestState. State shared with other
 * code includes the worker's RouteJobTracker, which drives isBusy, the route store's preferences,
 * which hold the alternative-confirmed flag, and the pendingJobs set, which is locked on itself.
 */
package com.welrira.services.map;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.TraversalSet;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.exceptions.ConnectionException;
import com.welrira.exceptions.JobException;
import com.welrira.j.contracts.MapController;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.TripDownloadJob;
import com.welrira.model.stats.RoutePointListener;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.prefs.CryptoFactory;
import com.welrira.Orange.R;
import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.location.LocationSource;
import com.welrira.services.navigation.Enabled;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteAlternativesListener;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteListener;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.services.navigation.RouteRequestState;
import com.welrira.services.navigation.api.RouteCompound;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.mapview.MapOverlays;
import com.welrira.ui.mapview.MapStateObserver;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.PercentModel;
import com.welrira.ui.navigator.HandlingWaypointState;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobHost;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;
import com.welrira.utils.IntervalTimer;
import com.welrira.utils.RouteUpdateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.inject.Named;

public final class MapManager
extends JobCallbackAdapter
implements MapView,
RouteListener {
    public final MapStateObserver uiObserver;
    public final MapWorker worker;
    public final TileRequestProvider panel;
    public final RouteNavigator navigationService;
    public LocationSource locationService;
    public MapDataListener tripStore;
    public final SegmentMapLoader mapDisplay;
    public final MapOverlays overlays;
    public volatile MapEventListener handlingListener;
    public final PercentModel mapModel;
    private final RouteRequestState reroutePolicy;
    public final MapController regularDataSource;
    public final MapController simplifiedDataSource;
    /**
     * The controller that tile calls currently use; it starts as the regular one and lookup may
     * switch it at most once per throttle interval.
     */
    public MapController currentDataSource;
    /**
     * Limits how often lookup re-evaluates which controller to use, with an interval of 1000 ms.
     */
    private final IntervalTimer throttle;
    public MapViewModeProvider mapView;
    /**
     * Holds refresh jobs still in flight, so lookup starts a new refresh only when this set is
     * empty. Every access synchronizes on the set itself.
     */
    final Set<CancelableJob<Void>> pendingJobs;
    RouteRepresentation.ChangeListener routeChangeListener;
    public RouteStateListener routeStateListener;
    public final RouteStore routeRepository;
    /**
     * The larger screen dimension in pixels; for example, a 1080 x 1920 display gives 1920.
     */
    public final int maxScreenSize;
    public final NearbyCarParksRequester coreService;
    private Enabled autoRerouteChecker;
    public RouteAlternativesListener navigationState;
    private final EventLogger logger;
    private final DefaultSettingsStore settings;
    public final RoamingListener networkState;
    /**
     * Stays null until setMode is first called. isActive is true only in ROUTE, and lookup treats
     * null like ROUTE when it picks a controller.
     */
    private MapManagerMode mode;
    public RoutePointListener statsCollector;
    private Set<com.welrira.services.navigation.api.RouteUpdateListener> routeUpdateObservers = new HashSet<com.welrira.services.navigation.api.RouteUpdateListener>();
    /**
     * Both callbacks only forward to routeChangeListener, so a route update and a finished update
     * trigger the same onChanged; with no listener set, they do nothing.
     */
    public final RouteUpdateListener routeCallback = new RouteUpdateListener(){

        @Override
        public final void onRouteUpdateFinished() {
            if (MapManager.this.routeChangeListener != null) {
                MapManager.this.routeChangeListener.onChanged();
            }
        }

        @Override
        public final void onRouteUpdate(RouteDefinition route, RouteUpdateType routeUpdateType) {
            if (MapManager.this.routeChangeListener != null) {
                MapManager.this.routeChangeListener.onChanged();
            }
        }
    };

    public MapManager(Context context, DefaultSettingsStore defaultSettingsStore, CryptoFactory cryptoFactory, RoamingListener roamingListener, MapWorker mapWorker, RouteNavigator routeNavigator, LocationSource locationSource, NearbyCarParksRequester nearbyCarParksRequester, @Named(value="simplified") DiskTileCache simplifiedTileCache, @Named(value="regular") DiskTileCache regularTileCache, @Named(value="simplified") MapController simplifiedMapController, @Named(value="regular") MapController regularMapController, PercentModel percentModel, TileRequestProvider tileRequestProvider, Enabled enabled) {
        this.autoRerouteChecker = enabled;
        this.logger = ClientEventLogger.getInstance();
        // The route store's change callback reads routeChangeListener at call time, so a listener
        // assigned after construction still receives the changes.
        this.routeRepository = new RouteStore(context, cryptoFactory, new RouteStore.RouteChangeListener(){

            @Override
            public final void onRouteChanged() {
                if (MapManager.this.routeChangeListener != null) {
                    MapManager.this.routeChangeListener.onChanged();
                }
            }
        }, this.logger);
        this.settings = defaultSettingsStore;
        this.reroutePolicy = new RouteRequestState(roamingListener, defaultSettingsStore);
        this.networkState = roamingListener;
        this.locationService = locationSource;
        this.worker = mapWorker;
        this.navigationService = routeNavigator;
        this.mapModel = percentModel;
        this.panel = tileRequestProvider;
        this.mapDisplay = new SegmentMapLoader(context, defaultSettingsStore, roamingListener, mapWorker, regularTileCache, simplifiedTileCache, percentModel);
        this.regularDataSource = regularMapController;
        this.simplifiedDataSource = simplifiedMapController;
        this.currentDataSource = regularMapController;
        this.overlays = new MapOverlays(context);
        // One-second throttle for re-checking the data source in lookup.
        this.throttle = new IntervalTimer(1000L);
        this.pendingJobs = new HashSet<CancelableJob<Void>>();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.maxScreenSize = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        this.coreService = nearbyCarParksRequester;
        // uiObserver is built from this.settings and registered with locationService and both
        // controllers, so these lines must run after those fields are assigned. All three sources
        // feed the one observer that getOverlay returns.
        this.uiObserver = new MapStateObserver(this.settings);
        this.locationService.addListener(this.uiObserver);
        this.regularDataSource.setListener(this.uiObserver);
        this.simplifiedDataSource.setListener(this.uiObserver);
    }

    /**
     * Observers are kept in a HashSet, so registering the same observer twice notifies it once;
     * dispatchRouteUpdate calls them in no defined order.
     */
    public final void addRouteListener(com.welrira.services.navigation.api.RouteUpdateListener routeUpdateObserver) {
        this.routeUpdateObservers.add(routeUpdateObserver);
    }

    @Override
    public final MapViewMode getViewMode() {
        // Returns null while no view-mode provider is attached.
        MapViewModeProvider mapViewModeProvider = this.mapView;
        return mapViewModeProvider != null ? mapViewModeProvider.getViewMode() : null;
    }

    @Override
    public final RouteAlternatives getNavigationState() {
        return this.navigationService.getAlternatives();
    }

    @Override
    public final RouteCompound getRouteData() {
        return this.navigationService.getLiveRoute();
    }

    @Override
    public final RouteDefinition getRoute() {
        return this.navigationService.getCurrentRoute();
    }

    /**
     * Clears the navigator's route only when switching into MAP_ONLY from another mode, including
     * from the initial null. It returns whether it cleared: ROUTE to MAP_ONLY gives true, while
     * MAP_ONLY to MAP_ONLY gives false.
     */
    public final boolean setMode(MapManagerMode mapManagerMode) {
        boolean cleared = false;
        if (this.mode != mapManagerMode && mapManagerMode == MapManagerMode.MAP_ONLY) {
            this.navigationService.clearRoute();
            cleared = true;
        }
        this.mode = mapManagerMode;
        return cleared;
    }

    /**
     * Requires the AUTOREROUTING_ENABLED setting. A missing checker counts as enabled. It then
     * reroutes from the current route with no distance restriction.
     */
    private boolean tryAutoReroute() {
        if (this.settings.getBoolean(RegistryKeys.AUTOREROUTING_ENABLED)) {
            Enabled enabled = this.autoRerouteChecker;
            if (enabled == null || enabled.isEnabled()) {
                return this.rerouteFromCurrent(null);
            }
        }
        return false;
    }

    /**
     * Rate-limits reroutes with a growing wait. The policy's lastUpdateMillis is the wait required
     * since lastRequestMillis, and a reroute runs only once that wait has passed.
     */
    public final void checkRerouteTimer() {
        boolean allowed = false;
        RouteRequestState routeRequestState = this.reroutePolicy;
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - routeRequestState.lastRequestMillis;
        // The comparison is strict, so with a wait of 0 any positive gap since the last request
        // passes.
        if (elapsed > routeRequestState.lastUpdateMillis) {
            // repeated requests within five minutes stretch the wait after the third one
            if (elapsed < 300000L) {
                routeRequestState.attempts = 1 + routeRequestState.attempts;
            } else {
                routeRequestState.attempts = 0;
            }
            // The wait is 20 s for each attempt beyond the third. Attempts 1 to 3 leave it at 0,
            // attempt 4 requires more than 20 s before the next reroute, and attempt 5 requires
            // more than 40 s. A gap of five minutes or more resets attempts and the wait to 0.
            routeRequestState.lastUpdateMillis = 20000L * (long)Math.max(0, -3 + routeRequestState.attempts);
            routeRequestState.lastRequestMillis = now;
            allowed = true;
        }
        if (allowed) {
            this.rerouteFromCurrent(null);
        }
    }

    /**
     * Rebuilds the navigator's current request with the flagged marker set and hands it to
     * rerouteTo; the Float argument passes straight through. Returns false when the navigator
     * holds no route.
     */
    public final boolean rerouteFromCurrent(Float speed) {
        boolean started = false;
        RouteDefinition routeDef = this.navigationService.getCurrentRoute();
        if (routeDef != null) {
            RouteRequest routeRequest = routeDef.meta;
            RouteBuilder routeBuilder = new RouteBuilder(routeRequest);
            routeBuilder.flagged = true;
            started = this.rerouteTo(routeBuilder.build(), speed);
        }
        return started;
    }

    public final boolean rerouteTo(RouteRequest routeRequest, Float speed) {
        boolean started = false;
        // Null requests and requests of kind 3 are ignored.
        if (routeRequest != null && routeRequest.kind != 3) {
            RouteBuilder routeBuilder = new RouteBuilder(routeRequest);
            // Without a user location index, point index 1 is set so the request is rebuilt from
            // device locations in startRouteJob.
            if (routeRequest.userLocationIndex == null) {
                routeBuilder.setPointIndex(1);
            }
            if (speed != null) {
                routeBuilder.restrictedDistance = speed.floatValue();
            } else {
                routeBuilder.restrictedDistance = null;
            }
            // Once the user has confirmed an alternative, the rebuilt request no longer asks for
            // an alternative route.
            if (this.isAlternativeConfirmed()) {
                routeBuilder.computeAlternative = null;
            }
            started = this.startRouteJob(routeBuilder.build(), null, null, true);
            // The handling listener is told the outcome: onDone when the job started, or a GPS
            // error message when startRouteJob found no location.
            if (this.handlingListener != null) {
                if (started) {
                    this.handlingListener.onDone();
                    return true;
                }
                this.handlingListener.onProgress(R.string.waypoints_gps_error);
            }
        }
        return false;
    }

    @Override
    public final boolean checkPosition(double distance, LocationInfo locationInfo) {
        boolean rerouted = false;
        // Rerouting is skipped while any route job is running, held or tracked.
        if (!this.isBusy()) {
            RouteRequestState routeRequestState = this.reroutePolicy;
            boolean needAutoReroute = false;
            Float accuracy = locationInfo.getAccuracy();
            // Only fixes with unknown accuracy or accuracy below 50 are considered.
            if (accuracy == null || accuracy.floatValue() < 50.0f) {
                Float speed = locationInfo.speed;
                // A reroute is wanted when the policy is flagged enabled, or when distance exceeds
                // 70 and speed exceeds 10. For example, distance 80, speed 12 and accuracy 20
                // qualify.
                needAutoReroute = routeRequestState.enabled || distance > 70.0 && speed != null && speed.floatValue() > 10.0f;
                // The wish is dropped unless European autorerouting is enabled, or autorerouting
                // is enabled and data use is allowed. tryAutoReroute then checks
                // AUTOREROUTING_ENABLED again, so the European setting alone does not start a
                // reroute.
                if (needAutoReroute && !routeRequestState.settings.getBoolean(RegistryKeys.EUROPEAN_AUTOREROUTING_ENABLED)
                        && (!routeRequestState.settings.getBoolean(RegistryKeys.AUTOREROUTING_ENABLED) || !routeRequestState.serviceCore.isDataAllowed())) {
                    needAutoReroute = false;
                }
            }
            if (needAutoReroute) {
                rerouted = this.tryAutoReroute();
            }
        }
        return rerouted;
    }

    /**
     * Attempts an auto reroute whenever idle, without the position and accuracy checks of
     * checkPosition.
     */
    @Override
    public final void refresh() {
        if (!this.isBusy()) {
            this.tryAutoReroute();
        }
    }

    public final boolean startRouteJob(RouteRequest routeRequest, String message, JobHost jobHost, boolean flag) {
        // Requests tied to the user's location get the location history attached. When the history
        // is empty, the last single fix is used. With neither available, nothing starts and false
        // is returned.
        if (routeRequest.userLocationIndex != null) {
            LocationList locationList = this.locationService.getHistory();
            if (locationList.items.length == 0) {
                LocationInfo locationInfo = this.locationService.getLastInfo();
                if (locationInfo != null) {
                    locationList = new LocationList(new LocationInfo[]{locationInfo});
                }
            }
            if (locationList.items.length == 0) {
                return false;
            }
            routeRequest = new RouteBuilder(routeRequest).setLocations(locationList).build();
        }
        // Returns true once the job reaches the worker, including when the worker holds it because
        // it is locked.
        TripDownloadJob tripDownloadJob = new TripDownloadJob(routeRequest, this.locationService, this.navigationState, this.routeRepository, this.logger, this.statsCollector, flag);
        this.worker.runJob(tripDownloadJob, message, jobHost);
        return true;
    }

    /**
     * Only applies when the navigator has no route. It reopens the route store's current job after
     * clearing navigator, panel and loader state, and returns true only when such a stored job was
     * handed to the worker.
     */
    public final boolean resumeRouteJob(String message, JobHost jobHost) {
        RouteDefinition route = this.navigationService.getCurrentRoute();
        if (route == null) {
            CancelableJob<RouteDefinition> cancelableJob = this.routeRepository.currentRouteJob();
            if (cancelableJob != null) {
                this.cancelJobs();
                this.worker.runJob(cancelableJob, message, jobHost);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Clears route state in the navigator, the tile panel and the segment loader.
     */
    public final void cancelJobs() {
        this.navigationService.clearRoute();
        this.panel.clearState();
        this.mapDisplay.clearState();
    }

    /**
     * Clears displayed route state first, then wipes the route store, its current request and the
     * alternative-confirmed flag.
     */
    public final void resetRoute() {
        this.cancelJobs();
        RouteStore routeRepository = this.routeRepository;
        routeRepository.clearStore();
        routeRepository.setCurrentRoute((RouteRequest)null);
        setAlternativeConfirmed(false);
    }

    @Override
    public final boolean isActive() {
        return this.mode == MapManagerMode.ROUTE;
    }

    @Override
    public final WarningListContainer getFirstResult() {
        return this.overlays.primaryWarnings;
    }

    @Override
    public final Iterable<RouteAction> getOverlays() {
        return Collections.unmodifiableCollection(this.overlays.actions.values());
    }

    @Override
    public final TraversalSet getCurrentLayer() {
        return this.currentDataSource.getCurrentLayer();
    }

    @Override
    public final WarningListContainer getSecondResult() {
        return this.overlays.secondaryWarnings;
    }

    @Override
    public final RouteOverlay getOverlay() {
        return uiObserver;
    }

    @Override
    public final void onWaypointState(HandlingWaypointState handlingWaypointState) {
        MapEventListener mapEventListener = this.handlingListener;
        if (mapEventListener != null) {
            mapEventListener.onWaypoint(handlingWaypointState);
        }
    }

    @Override
    public final boolean isPaused() {
        // True when the active or stored request carries a user location index.
        return this.getCurrentRoute().userLocationIndex != null;
    }

    /**
     * Busy while the worker's paused flag is set, a network job is held for later, or network
     * route jobs are tracked. checkPosition and refresh skip rerouting in that state.
     */
    public final boolean isBusy() {
        RouteJobTracker routeJobTracker = this.worker.pendingState;
        return routeJobTracker.paused || routeJobTracker.currentJob != null || !routeJobTracker.jobs.isEmpty();
    }

    /**
     * Null routes are ignored. Otherwise the paused flag is cleared and the navigator receives the
     * route with those alternatives whose base token equals this route's token. Panel, loader and
     * observers are updated afterwards.
     */
    public final void notifyRouteComplete(RouteDefinition route, RouteUpdateType routeUpdateType) {
        if (route != null) {
            this.clearWorkFlag();
            RouteNavigator routeNavigator = this.navigationService;
            ArrayList<RouteDefinition> arrayList = new ArrayList<RouteDefinition>();
            // Holds the navigator's monitor while reading alternatives and applying the update, so
            // other code synchronized on the navigator cannot interleave between the two steps.
            synchronized (routeNavigator) {
                if (routeNavigator.getAlternatives() != null) {
                    for (RouteDefinition routeDefinition : routeNavigator.getAlternatives().liveRoutes) {
                        if (!route.definition.routeToken.equals(routeDefinition.definition.baseRouteToken)) continue;
                        arrayList.add(routeDefinition);
                    }
                }
                new StringBuilder("onRouteComplete --------------------------->>>>>>>>>: ").append((Object)null).append(" (disabled null set - check possible fuck ups)");
                routeNavigator.onRouteUpdated(route, arrayList, routeUpdateType);
            }
            this.panel.setRoute(route);
            this.mapDisplay.setRoute(route);
            this.dispatchRouteUpdate(route, routeUpdateType);
        }
    }

    private void dispatchRouteUpdate(RouteDefinition route, RouteUpdateType routeUpdateType) {
        Iterator<com.welrira.services.navigation.api.RouteUpdateListener> iterator = this.routeUpdateObservers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRouteUpdated(route, routeUpdateType);
        }
    }

    /**
     * Dropping the paused flag lets isBusy turn false; this is called on both route completion and
     * job failure.
     */
    private void clearWorkFlag() {
        this.worker.pendingState.paused = false;
    }

    /**
     * Prefers the request behind the navigator's active route and falls back to the store's saved
     * request, which may be null.
     */
    public final RouteRequest getCurrentRoute() {
        RouteDefinition routeDefinition = this.navigationService.getCurrentRoute();
        return routeDefinition != null ? routeDefinition.meta : this.routeRepository.currentRoute;
    }

    /**
     * Resets the confirmation flag, checks for the main thread before any store write, then stores
     * the request as current and commits it under a newly allocated default index.
     */
    public final void setRoute(RouteRequest routeRequest) {
        this.setAlternativeConfirmed(false);
        RouteStore routeStore = this.routeRepository;
        RouteStore.ensureMainThread();
        routeStore.setCurrentRoute(routeRequest);
        routeStore.commitRoute(routeStore.allocateDefaultIndex(), routeRequest);
    }

    @Override
    public final void onRouteChanged(RouteRequest routeRequest) {
        RouteStore routeStore = this.routeRepository;
        int index = this.navigationService.getCurrentRoute().sectionId;
        RouteStore.ensureMainThread();
        routeStore.setCurrentRoute(routeRequest);
        routeStore.storeFile(routeStore.getRouteFile(index, "decl"), routeRequest, null);
    }

    @Override
    public final void onLocation(TrackedLocation trackedLocation) {
        this.panel.onLocation(trackedLocation);
    }

    /**
     * True when a route is displayed or the store can still produce a job to reopen one.
     */
    public final boolean hasRoute() {
        return this.navigationService.getCurrentRoute() != null || this.routeRepository.currentRouteJob() != null;
    }

    @Override
    public final void onFailure(CancelableJob jobState, JobException jobException) {
        // A trip download that failed with a connection error while no route is shown is retried
        // through rerouteTo with the job's request and no distance restriction. The paused flag is
        // cleared in every case.
        if (jobState instanceof TripDownloadJob && (jobException instanceof ConnectionException) && this.navigationService.getCurrentRoute() == null) {
            this.rerouteTo(((TripDownloadJob)jobState).routeState.build(), null);
        }
        this.clearWorkFlag();
    }

    @Override
    public final void onResult(CancelableJob cancelableJob, Object object) {
        // The job result must be a RouteDefinition. A stored-route job reports
        // ROUTE_STORE_OPENING_JOB, other jobs report OTHER, and a null result is ignored by
        // notifyRouteComplete.
        RouteDefinition route = (RouteDefinition)object;
        new StringBuilder("man manager job finished: ").append(route != null ? route.definition.label : null);
        this.notifyRouteComplete(route, RouteUpdateType.OTHER);
        if (cancelableJob instanceof RouteStore.StoredRouteJob) {
            this.notifyRouteComplete(route, RouteUpdateType.ROUTE_STORE_OPENING_JOB);
            return;
        }
        this.notifyRouteComplete(route, RouteUpdateType.OTHER);
    }

    @Override
    public final void onSuccess(CancelableJob cancelableJob) {
        super.onSuccess(cancelableJob);
        // Only successful trip downloads notify the route-state listener, and only after the base
        // handling.
        if (this.routeStateListener != null && cancelableJob instanceof TripDownloadJob) {
            this.routeStateListener.onRouteStateChanged();
        }
    }

    /**
     * Lifts the worker's lock and runs any held route job, then stops both map controllers.
     */
    public final void releaseWorkers() {
        this.worker.resumePending();
        this.simplifiedDataSource.stop();
        this.regularDataSource.stop();
    }

    @Override
    public final KeyFilter getMap() {
        return this.currentDataSource.getStatus();
    }

    @Override
    public final TileLayer getEntry(byte layer) {
        return this.currentDataSource.getLayer(layer);
    }

    public final boolean isAlternativeConfirmed() {
        // The flag lives in the route store's preferences and defaults to false; setRoute and
        // resetRoute clear it.
        return this.routeRepository.prefs.getBoolean("prefs.alternative.confirmed", false);
    }

    public final void setAlternativeConfirmed(boolean confirmed) {
        this.routeRepository.prefs.edit().putBoolean("prefs.alternative.confirmed", confirmed).commit();
    }

    /**
     * At most once per throttle interval, the simplified controller is chosen when not in
     * MAP_ONLY, surroundings abroad are off and network data is not allowed; otherwise the regular
     * one is used. The outgoing controller is reset when the choice changes.
     */
    @Override
    public final byte lookup(byte layer, Bounds bounds) {
        if (this.throttle.hasElapsed()) {
            MapController mapController = this.mode != MapManagerMode.MAP_ONLY && !this.settings.getBoolean(RegistryKeys.TRIP_SURROUNDINGS_ABROAD) && !this.networkState.isDataAllowed() ? this.simplifiedDataSource : this.regularDataSource;
            if (mapController != this.currentDataSource) {
                this.currentDataSource.reset();
            }
            this.currentDataSource = mapController;
        }
        // The one-element array goes to apply and its first element is returned, so apply can
        // replace the requested layer value.
        byte[] layers = new byte[]{layer};
        if (this.currentDataSource.apply(layers, bounds)) {
            synchronized (this.pendingJobs) {
                if (this.pendingJobs.isEmpty()) {
                    // A refresh starts only when apply reports a change and no earlier refresh is
                    // still pending.
                    final CancelableJob<Void> refreshJob = this.currentDataSource.refresh();
                    this.pendingJobs.add(refreshJob);
                    CancelableJob<Void> cancelableJob = this.worker.submitJob(refreshJob, new SimpleJobListener<Void, CancelableJob<Void>>(){

                        @Override
                        public final void onDone() {
                            Set<CancelableJob<Void>> jobs = MapManager.this.pendingJobs;
                            synchronized (jobs) {
                                // On completion the job leaves the set, so a later lookup can
                                // start another refresh.
                                MapManager.this.pendingJobs.remove(refreshJob);
                            }
                        }
                    });
                    // submitJob returns the job when it was not started and null otherwise.
                    // Removing it here lets a later lookup try again, and removing null changes
                    // nothing.
                    this.pendingJobs.remove(cancelableJob);
                }
            }
        }
        return layers[0];
    }

    /**
     * Told after a trip download job succeeds.
     */
    public static interface RouteStateListener {
        public void onRouteStateChanged();
    }

    /**
     * MAP_ONLY clears the route in setMode and always uses the regular controller in lookup; ROUTE
     * makes isActive true.
     */
    public static enum MapManagerMode {
        MAP_ONLY,
        ROUTE;
    }

}
