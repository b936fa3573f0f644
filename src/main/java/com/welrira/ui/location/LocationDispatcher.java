/*
 * Handles each raw location. It road-snaps the location, and while a route is active it also snaps
 * the main route and every tracked live route. The route snapper then chooses which route to
 * follow, and that choice fills the tracked location. Warnings and control sections are collected
 * next, and the result is posted to the listeners on the main looper. The notifying flag drops new
 * locations until that post has run. A route update sets pendingUpdate, which makes the next
 * location reset the route snapper before it chooses.
 */
package com.welrira.ui.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.light.BaseLightManager;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.services.location.LocationUpdateListener;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapView;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.api.RouteCompound;
import com.welrira.services.navigation.api.RouteUpdateListener;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.snapping.SnapResult;
import com.welrira.ui.location.snapping.SnapResultFactory;
import com.welrira.ui.location.tracking.PositionSnapper;
import com.welrira.ui.location.tracking.RouteSnapper;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.location.warnings.WarningDetector;
import com.welrira.ui.location.warnings.WarningManager;
import com.welrira.ui.navigator.AbstractNavigatorComponent;
import com.welrira.ui.navigator.NoopNavigatorListener;
import com.welrira.utils.RouteUpdateType;
import com.welrira.utils.ToggleIntervalTimer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationDispatcher implements LocationUpdateListener, RouteUpdateListener {
    private static final String TAG = LocationDispatcher.class.getSimpleName();

    /**
     * Duplicates are refused in addListener. Delivery iterates over a copy taken under the
     * vector's lock, so listeners can be added or removed while results are being delivered.
     */
    public final Vector<RouteListener> listeners = new Vector<RouteListener>();
    private final Context context;
    private final ToggleIntervalTimer throttle =
            new ToggleIntervalTimer(3000L);

    public final PositionSnapper snapListener;
    private final AtomicBoolean pendingUpdate = new AtomicBoolean(false);
    private final WarningManager warningsCollector;
    private final SectionFinder liveSnapHistory;
    private final PositionSnapper matcher;
    private final SnapResultFactory liveSnapper;
    private final RouteSnapper routeSnapper;
    private final RouteTracker routeTracker;
    public final SpeedGate speedGate;
    private final MapView mapManagerFacade;
    /**
     * Set on the location thread and cleared on the main thread, so it is volatile.
     */
    private volatile boolean notifying;

    private final Handler handler;

    public LocationDispatcher(final MapManager mapManager, final MapView mapManagerFacade,
                              final Context context, final DefaultSettingsStore settings,
                              SpeedGate speedGate,
                              final PositionSnapper roadSnapper,
                              final SnapResultFactory bidcoreLiveSnapper,
                              final RouteSnapper validatingRouteSnapResolver,
                              final RouteTracker routeTracker) {
        mapManager.addRouteListener(this);
        this.liveSnapper = bidcoreLiveSnapper;
        this.matcher = roadSnapper;
        this.snapListener = new ZeroOffsetSnapper(mapManagerFacade);
        this.warningsCollector = new WarningManager(settings);
        this.liveSnapHistory = new SectionFinder(mapManagerFacade.getOverlay());
        this.mapManagerFacade = mapManagerFacade;
        this.context = context;
        this.routeSnapper = validatingRouteSnapResolver;
        this.routeTracker = routeTracker;
        this.handler = new Handler(Looper.getMainLooper());
        this.speedGate = speedGate;

        // This built-in listener forwards the location to the map view only when a route was
        // chosen.
        this.addListener(new RouteListener() {

            @Override
            public void onRouteResult(TrackedLocation location, RouteDefinition selectedRoute, Collection<RouteAction> actions) {
                // notify single listeners such as location updaters
                if (selectedRoute != null) {
                    mapManagerFacade.onLocation(location);
                }
            }

            @Override
            public void onRouteCleared() {
            }
        });
    }

    public final void addListener(RouteListener listener) {
        // contains() uses equals, so adding an equal listener a second time does nothing.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }

    }

    public final void removeNavigatorListeners() {
        // Matching listeners are collected first and removed together, so the vector is not
        // changed while it is being iterated.
        List<AbstractNavigatorComponent> removed = new ArrayList<AbstractNavigatorComponent>();
        for (RouteListener listener : listeners) {
            if (listener instanceof AbstractNavigatorComponent)
                removed.add((AbstractNavigatorComponent) listener);
        }
        listeners.removeAll(removed);
    }

    @Override
    public final void onLocationUpdate(boolean anyGpsData, final LocationInfo rawLocation, float previousDistance) {
        // feeds the speed gate
        speedGate.update(rawLocation);

        // While a previous result is still being posted, this location is discarded, not queued.
        if (notifying) {
            DebugLog.trace();
            return;
        }

        // perform snap to route
        final TrackedLocation tracked = matcher.snapToRoute(new TrackedLocation(), rawLocation);

        final RouteCompound routeCompound = mapManagerFacade.isActive() ? mapManagerFacade.getRouteData() : null;

        if (routeCompound != null) {
            final RouteDefinition mainRoute = mapManagerFacade.getRouteData().getMainRoute();
            final SnapResult mainRouteSnapResult = liveSnapper.createResult(mainRoute, rawLocation);
            final Pair<RouteToken, SnapResult> routeAndSnap = new Pair<RouteToken, SnapResult>(mainRoute.definition.routeToken, mainRouteSnapResult);

            // calculate snaps for all live routes
            final Map<RouteToken, SnapResult> liveSnapResults = collectLiveSnaps(rawLocation);

            // The same list is handed to the tracker as its new history and to the route snapper
            // as the candidates.
            final List<SnapResult> snapHistory = new ArrayList<SnapResult>(liveSnapResults.values());
            routeTracker.setHistory(snapHistory);

            // compareAndSet consumes the flag once, so several route updates between two locations
            // cause only one reset.
            if (pendingUpdate.compareAndSet(true, false)) {
                routeSnapper.reset();
            }
            RouteDefinition validatedRoute = routeSnapper.snap(routeAndSnap.second, snapHistory);

            // Falls back to the main-route snap when the chosen route has no live snap.
            final SnapResult validatedSnapResult = findSnapForRoute(
                    validatedRoute, routeAndSnap.second, snapHistory);

            // A missing speed counts as 0.
            final float speedKmh = rawLocation.speedKmh() != null ? rawLocation.speedKmh() : 0;
            // A failed snap keeps the road-snap route and sample, but flagged and distance are
            // always overwritten from the chosen snap.
            if (validatedSnapResult.snappingSucceeded) {
                final int routeIndex = validatedSnapResult.routeIndex;
                tracked.route = validatedRoute;
                tracked.index = routeIndex;
                tracked.sample = new TrackedLocation.LocationSample(rawLocation, validatedSnapResult.snappedPosition, speedKmh, validatedSnapResult.direction, validatedSnapResult.routeIndex);
            }
            tracked.flagged = validatedSnapResult.wrongDirection;
            tracked.distance = validatedSnapResult.realDistance;
        }

        // The shared warnings list is refilled for every location: by the checker when a route is
        // active, otherwise by the area detector.
        warningsCollector.warnings.clear();
        if (mapManagerFacade.isActive()) {
            warningsCollector.checker.checkWarnings(tracked, mapManagerFacade);
        } else {
            final WarningDetector areaDetector = warningsCollector.detector;
            areaDetector.location = tracked;
            // The detector scans the bounding box of size 2.0 around the snapped sample. The
            // detector then receives the tracked location set on the line before.
            mapManagerFacade.getCurrentLayer().getTraversalSixth().traverseBounds(
                    FPSphericalProjection.getBoundingBox(tracked.sample.snapped, 2.0F), areaDetector);
        }

        // Copied so the posted runnable is not affected when the shared list is cleared for the
        // next location.
        final Collection<RouteAction> warnings = new ArrayList<RouteAction>(warningsCollector.warnings);
        final Collection<SnappedSection> controlSections = liveSnapHistory.findSections(tracked, warnings);
        // Set before posting and cleared in the finally block, so a throwing listener cannot block
        // later locations for good.
        notifying = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final RouteCompound routeCompound = mapManagerFacade.isActive() ? mapManagerFacade.getRouteData() : null;
                    // When no route was snapped, listeners still get the main route if one is
                    // active.
                    RouteDefinition resultRoute = tracked.route == null && routeCompound != null
                            ? routeCompound.getMainRoute() : tracked.route;

                    for (RouteListener listener : listenerArray()) {
                        listener.onRouteResult(tracked, resultRoute, warnings);
                        if(listener instanceof NoopNavigatorListener) {
                            final NoopNavigatorListener model = ((NoopNavigatorListener) listener);
                            final Collection<SnappedSection> sections = controlSections;
                            if (sections.isEmpty()) {
                                model.model.setRoute((Warning) null);
                            } else {
                                // Only the first control section is shown.
                                final SnappedSection section = sections.iterator().next();
                                long detectionTimeMillis = System.currentTimeMillis() - section.timestamp;
                                // The average is NaN for the first 5 s. After that, passed per
                                // millisecond is scaled to per hour (3.6E06 ms per hour). For
                                // example, passed 0.5 over 30,000 ms gives 60.
                                double average = detectionTimeMillis < 5000L ? Double.NaN :
                                        3.6E06 * section.passed / detectionTimeMillis;
                                // For example, 4 section attributes at progress 0.25 give 3.
                                double remainingTime = section.inGateway.scAttributes.length*(1 - section.progress);
                                model.model.setRoute(section.inGateway);
                                model.model.setSegment(average, remainingTime, section.progress, section.warningAlong);
                            }
                            DebugLog.trace();
                        }
                    }
                } finally {
                    notifying = false;
                }
            }
        });

        // Runs on the location thread for every location that is not dropped, after the post is
        // queued.
        updateLightMode(rawLocation.getAccuracy());
    }

    private static SnapResult findSnapForRoute(RouteDefinition validatedRoute, SnapResult defaultResult, List<SnapResult> snapResults) {
        SnapResult validatedSnap = defaultResult;
        for (SnapResult snapResult : snapResults) {
            // Routes are matched by identity, and the first match wins.
            if (validatedRoute == snapResult.route) {
                validatedSnap = snapResult;
                break;
            }
        }
        return validatedSnap;
    }

    private Map<RouteToken, SnapResult> collectLiveSnaps(final LocationInfo rawLocation) {
        final Map<RouteToken, SnapResult> snapResults = new HashMap<RouteToken, SnapResult>();
        for (RouteDefinition route : routeTracker.getRoutes()) {
            // Results are keyed by route token, so two routes with the same token leave only the
            // later snap.
            snapResults.put(route.definition.routeToken, liveSnapper.createResult(route, rawLocation));
        }
        return snapResults;
    }

    /**
     * Switches the key light depending on the location accuracy.
     */
    private void updateLightMode(Float accuracy) {
        // The light is sent off when accuracy is unknown or below 50, and on otherwise. For
        // example, 30 means off and 80 means on.
        final boolean sendOff = accuracy == null || accuracy < 50.0f;
        // A command is sent only when the throttle's updateIfChanged accepts the new state.
        if (throttle.updateIfChanged(sendOff)) {
            if (sendOff) {
                BaseLightManager.sendPermanentOff(context, 32);
            } else {
                BaseLightManager.sendPermanentOn(context, 32);
            }
        }
    }

    private RouteListener[] listenerArray() {
        // copy taken under the vector's lock
        synchronized (listeners) {
            return listeners.toArray(new RouteListener[listeners.size()]);
        }
    }

    @Override
    public final void onReset() {
        // Listeners are told on the main looper, matching how results are delivered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final RouteListener[] listenerArray = listenerArray();
                for (RouteListener listener : listenerArray) {
                    listener.onRouteCleared();
                }
            }
        });

        // no location: treat the accuracy as the worst possible
        updateLightMode(Float.MAX_VALUE);
    }

    @Override
    public final void onRouteUpdated(RouteDefinition __, RouteUpdateType dataStructureChanged) {
        // Only flags the change. The next location update does the reset.
        pendingUpdate.set(true);
    }

}
