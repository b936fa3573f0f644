/*
 * Keeps a list of haze billboards for the selected route and refreshes it in the background.
 * getRouteItems chooses the route and logs counters once a minute. When no job is pending, it
 * either rebuilds haze entries (if the route set, the selected route or the detail setting
 * changed) or refilters the current ones at most once a second. A new list goes to a
 * HazePreparerJob on a single background thread, and its result returns through accept, which
 * swaps in the billboards and clears the preparing flag. Until then getRouteItems keeps returning
 * the last billboard list, so at most one job is pending at a time.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.welrira.crash.CrashReporterProvider;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.api.CameraRenderer;
import com.welrira.opengl.api.HazeBuilder;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeLayerProvider;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.LabelMapListener;
import com.welrira.opengl.api.LayerBuilder;
import com.welrira.opengl.api.MarkerProvider;
import com.welrira.opengl.api.RectLayout;
import com.welrira.opengl.api.RouteBounds;
import com.welrira.opengl.api.RouteBuilder;
import com.welrira.opengl.api.RouteFilter;
import com.welrira.opengl.api.RouteView;
import com.welrira.opengl.api.ThreadErrorHandler;
import com.welrira.services.core.StatsCounter;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.map.MapViewMode;
import com.welrira.services.map.MapViewModeProvider;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.navigation.api.RectsListener;
import com.welrira.ui.navigator.listeners.MapNavigatorView;
import com.welrira.utils.JavaRandomSource;
import com.welrira.utils.PinpointCalculator;
import com.welrira.utils.PriorityThreadFactory;
import com.welrira.utils.RectGeometry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RouteHazeCollector implements RouteView {

    private final RenderCallbacks handler;
    private final HazeBuilder iconRenderer;
    private final HazeLayerProvider billboardFactory;
    /**
     * Replaced as a whole by accept and emptied by reset; getRouteItems returns this same list.
     */
    private List<HazeRenderer> billboards = new ArrayList<>();
    private final CameraRenderer hazeRenderer;
    final RectLayout hazeSource;
    private final RouteFilter hazeBuilder;
    /**
     * The last list submitted for preparation; onPointPicked reads it on the render handler.
     */
    private List<HazeEntry> hazes = new ArrayList<>();
    /**
     * Last camera from onCameraChanged, used to lay out rectangles when a point is picked.
     */
    Camera camera;
    /**
     * Set by setEnabled; when true, the selected route's own hazes are dropped from rebuilt lists
     * and the job gets true as its flag.
     */
    private boolean detailed;
    /**
     * True from submitting a job until accept runs, including accept(null) after a failed job;
     * while true, getRouteItems does no new work.
     */
    private boolean preparing;

    /**
     * Set by setRequest; it decides the selected route only in alternatives mode.
     */
    private RouteToken routeTag = null;
    private RouteSection lastRoute;
    private List<RouteSection> lastSupportRoutes;
    /**
     * Time of the last refilter, which limits refilters to one per 1000 ms.
     */
    private long lastRequestTime;
    /**
     * Set by setEnabled when the detail setting changes, and consumed by the next rebuild.
     */
    private boolean forceRefresh;

    /**
     * Recomputed on each getRouteItems from the map view mode and passed to haze creation.
     */
    private boolean alternativesMode = true;
    private final EventLogger logger;
    private final MapViewModeProvider map;

    private int renderedCount = 0;
    private final ThreadErrorHandler cache;

    /**
     * One thread, so preparation jobs run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createPrioritizedFactory("HazesPreparer", 1));
    private final MarkerProvider resourceLoader;

    RouteHazeCollector(LayerBuilder styler, LabelMapListener factory, RenderCallbacks handler,
                       RouteBuilder oracle, Resources resources, MapNavigatorView mapNavigatorView, RectLayout hazeRegistry,
                       MapViewModeProvider map, CrashReporterProvider crashReportProvider, EventLogger logger) {
        super();
        // One text provider feeds the haze factory and the billboard builder, and attach gives it
        // the same atlas as them.
        this.resourceLoader = new HazeTextProvider(resources);
        this.iconRenderer = new HazeFactory(this.resourceLoader, resources);
        this.billboardFactory = new BillboardBuilder(this.resourceLoader);
        PinpointCalculator pinpointCalculator = new PinpointCalculator(new JavaRandomSource());
        HazeIntervalIndex hazeIntervalIndex = new HazeIntervalIndex();
        // The same geometry helpers serve the pinpoint finder and both visibility checkers.
        GeometricalCalculationsUtils geometricUtils = new GeometricalCalculationsUtils(new Vector2Ops(), new DistanceCalculator(), new SphericalDistance());
        HazePinpointFinder hazeUtils = new HazePinpointFinder(geometricUtils, hazeIntervalIndex, oracle, pinpointCalculator);
        this.logger = logger;
        this.hazeBuilder = new HazeLayoutUpdater(hazeUtils, styler, factory, pinpointCalculator);
        this.handler = handler;
        this.hazeRenderer = new HazeRepositioner(new RectGeometry(), hazeRegistry, new ViewportVisibilityChecker(geometricUtils),
                new SegmentVisibilityChecker(geometricUtils, new PointPair.GeodeticBounds()));
        mapNavigatorView.applyStyle(this);
        this.hazeSource = hazeRegistry;
        this.map = map;
        this.cache = new HazeErrorReporter(crashReportProvider);
    }

    @Override
    public final List<HazeRenderer> getRouteItems(RouteSupport support) {
        alternativesMode = map.getViewMode() == MapViewMode.ALTERNATIVES;

        // In alternatives mode the token from setRequest picks the route; otherwise it is the
        // primary route's token, or null when there is no primary route.
        RouteToken requestID = alternativesMode ? routeTag : (support.primaryRoute != null ? support.primaryRoute.routeInfo : null);

        RouteSection route = null;
        if (requestID != null) {
            // The search order is primary, then alternatives, then live routes, and the first
            // token match wins.
            if (support.primaryRoute != null && requestID.equals(support.primaryRoute.routeInfo)) {
                route = support.primaryRoute;
            } else {
                if (support.alternativeRoutes != null) {
                    for (RouteSection alt : support.alternativeRoutes) {
                        if (requestID.equals(alt.routeInfo)) {
                            route = alt;
                            break;
                        }
                    }
                }
                if (route == null && support.liveRoutes != null) {
                    for (RouteDefinition live : support.liveRoutes) {
                        if (requestID.equals(live.routeInfo)) {
                            route = live;
                            break;
                        }
                    }
                }
            }
        }

        StatsCounter instance = StatsCounter.getInstance();
        // Once more than 60000 ms have passed since lastUpdated, the three counters are logged and
        // zeroed, and the time is restarted.
        if (System.currentTimeMillis() > instance.lastUpdated + DateUtils.MINUTE_IN_MILLIS) {
            logger.log(LogCategory.LIVE_TRIPS, "--haze--",
                    "getPositionedHazesCount: " + instance.pendingCount
                            + ", verifyHazesCount: " + instance.failedCount
                            + ", findNewVariantsAndPinpointsCount: " + instance.retryCount
            );
            instance.pendingCount = 0;
            instance.failedCount = 0;
            instance.retryCount = 0;
            instance.lastUpdated = System.currentTimeMillis();
        }
        // With no usable route, every billboard is reset and the now empty list is returned.
        if (route == null || !route.alongRoute || (route.summary == null && route.info == null)) {
            reset();
            return this.billboards;
        }

        // While a job is pending, nothing is rebuilt and the last billboards are returned.
        if (!preparing) {
            List<RouteSection> updatedRoutes = collectRoutes(support);
            List<HazeEntry> newHazeList = null;
            // route is non-null here, so this is true on the first pass, when lastRoute is still
            // null, or when the selected token differs from the last one.
            boolean selectedRouteChanged = (route != null || lastRoute != null)
                    && (route == null || lastRoute == null || !route.routeInfo.equals(lastRoute.routeInfo));
            if (isRouteChanged(updatedRoutes) || selectedRouteChanged || forceRefresh) {
                forceRefresh = false;
                logger.log(LogCategory.LIVE_TRIPS, "--haze--", "all routes with lives: %s", updatedRoutes.size());
                newHazeList = buildHazes(updatedRoutes, route.routeInfo);

                if (detailed) {
                    newHazeList = removeRouteHazes(newHazeList, route);
                }
            } else {
                // Otherwise the current hazes are refiltered for the route's geometry, at most
                // once per 1000 ms; between refilters newHazeList stays null and nothing is
                // submitted.
                if (new Date().getTime() - this.lastRequestTime > 1000) {
                    this.lastRequestTime = new Date().getTime();
                    newHazeList = this.hazeRenderer.filter(this.hazes, route.geometry.renderer);
                }
            }

            if (newHazeList != null) {
                hazes = newHazeList;
                // Set before submitting so that later frames do not submit a second job before
                // accept clears it.
                preparing = true;
                logHazes(newHazeList);
                HazePreparerJob preparer = new HazePreparerJob(hazeBuilder, RouteHazeCollector.this, newHazeList,
                        billboardFactory, handler, cache, route, detailed);
                executor.submit(preparer);
            }
            // Stored even when nothing was submitted, so the next call compares against this
            // frame's routes.
            lastRoute = route;
            lastSupportRoutes = collectRoutes(support);
        }
        return this.billboards;
    }


    @Override
    public final void reset() {
        for (HazeRenderer billboard : billboards) {
            billboard.reset();
        }
        this.billboards.clear();
    }

    @Override
    public final void attach(FontAtlas atlas) {
        resourceLoader.attach(atlas);
        billboardFactory.attach(atlas);
        iconRenderer.attach(atlas);
    }

    @Override
    public final void update(StyleProvider styler) {
        this.billboardFactory.update(styler);
    }

    @Override
    public final void onCameraChanged(Camera state) {
        this.hazeBuilder.onCameraChanged(state);
        this.camera = state;
        this.hazeRenderer.onCameraChanged(state);
    }

    @Override
    public final void apply(RouteBounds bounds) {
        this.hazeBuilder.apply(bounds);
        this.hazeRenderer.apply(bounds);
    }

    @Override
    public final void accept(List<HazeRenderer> billboard) {
        if (billboard != null) {
            if (this.renderedCount != billboard.size()) {
                logger.log(LogCategory.LIVE_TRIPS, "--haze--", "number of rendered ready haze billboards changed: %s -> %s",
                        this.renderedCount, billboard.size());
                this.renderedCount = billboard.size();
            }
            this.billboards = billboard;
        }

        preparing = false;

    }


    @Override
    public final void setEnabled(boolean enable) {
        // Only a change of value forces a rebuild: going from false to true sets forceRefresh to
        // true, while true to true sets it to false.
        forceRefresh = enable != this.detailed;
        this.detailed = enable;
        this.hazeRenderer.setEnabled(enable);
    }

    @Override
    public final void onPointPicked(final Point point, final RectsListener listener) {
        // The work runs on the render handler, and the rectangle map reaches the listener through
        // a post to the main looper.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                List<HazeEntry> positionedHazes = new ArrayList<>();
                Map map = new HashMap<>();
                for (HazeEntry hazeEntry : hazes) {
                    // Only hazes with both a position and a variant value are laid out.
                    if (hazeEntry.getPosition() != null && hazeEntry.getVariantValue() != null)
                        positionedHazes.add(hazeEntry);
                }

                Map<HazeEntry, ?> rects = RouteHazeCollector.this.hazeSource.layout(positionedHazes, camera);
                for (Map.Entry<HazeEntry, ?> entry : rects.entrySet()) {
                    // Rectangles are keyed by the haze's route token, so of two hazes on one route
                    // only the later one in iteration order stays.
                    map.put(entry.getKey().getSegment().getRequest(), entry.getValue());
                }
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRectsLoaded(point, map);
                    }
                });
            }
        });
    }

    @Override
    public final void setRequest(RouteToken requestID) {
        this.routeTag = requestID;
    }

    /**
     * Returns a new list without the entries whose segment belongs to the given route; the input
     * is left unchanged.
     */
    private static List<HazeEntry> removeRouteHazes(List<HazeEntry> hazes, RouteSection route) {
        List<HazeEntry> copy = new ArrayList<>();
        RouteToken requestID = route.routeInfo;
        for (HazeEntry hazeEntry : hazes) {
            if (hazeEntry.getSegment().getRequest().equals(requestID)) continue;
            copy.add(hazeEntry);
        }
        return copy;
    }

    /**
     * Makes one entry per section; a null list gives an empty result.
     */
    private List<HazeEntry> buildHazes(List<RouteSection> routeSections, RouteToken route) {
        List<HazeEntry> entries = new ArrayList<>();
        if (routeSections != null) {
            for (RouteSection section : routeSections) {
                entries.add(iconRenderer.create(section, alternativesMode, route));
            }
        }
        return entries;
    }

    /**
     * Compares route tokens as sets and ignores order: [A, B] against [B, A] is unchanged and [A,
     * B] against [A, C] is changed. [A, A] against [A, B] also counts as unchanged, since each new
     * token is only looked up in the old list.
     */
    private boolean isRouteChanged(List<RouteSection> routes) {
        if (routes == null && lastSupportRoutes == null)
            return false;

        if (routes == null || lastSupportRoutes == null)
            return true;

        if (routes.size() != lastSupportRoutes.size())
            return true;

        for (RouteSection route : routes) {
            RouteToken requestID = route.routeInfo;
            boolean found = false;
            for (RouteSection oldRoute : lastSupportRoutes) {
                if (oldRoute.routeInfo.equals(requestID)) {
                    found = true;
                    break;
                }
            }
            if(!found) return true;
        }

        return false;
    }

    /**
     * Collects the primary route, or failing that the first alternative, followed by any live
     * routes; with neither, live routes are left out and the list is empty.
     */
    private static List<RouteSection> collectRoutes(RouteSupport support) {
        List<RouteSection> sections = new ArrayList<>();
        RouteSection primary = support.primaryRoute;
        if (primary == null && support.alternativeRoutes != null && support.alternativeRoutes.size() > 0) {
            primary = support.alternativeRoutes.get(0);
        }
        if (primary != null) {
            sections.add(primary);
            List<RouteDefinition> liveRoutes = support.liveRoutes;
            if (liveRoutes != null)
                sections.addAll(liveRoutes);
        }
        return sections;
    }

    private static void logHazes(List<HazeEntry> hazesEntries) {
        if (hazesEntries != null) {

            for (HazeEntry hazeEntry : hazesEntries) {
                final String msg =
                        "pha -->" +
                                ' ' + "route: [rt]: " +
                                hazeEntry.getSegment().getRequest().hash +
                                ", [q]: " +
                                (hazeEntry.getSegment().getDuration() != null ?
                                        hazeEntry.getSegment().getDuration() : "quality is null");
            }
        }
    }
}
