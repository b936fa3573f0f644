/*
 * Coordinates user actions on stored routes: saving, editing, deleting, renaming, copying, showing
 * and importing web-planner trips. Subclasses supply the UI steps through abstract methods. This
 * class updates RouteRepository and MapManager and then reloads the RouteListAdapter so the lists
 * reflect each change. Callbacks handed to dialogs first pass through register, which files them
 * in a SparseArray by id. A saving flag blocks a second web-trip dialog until the first one is
 * saved, opened or cancelled.
 */
package com.welrira.services.routeactions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.RouteRepository;
import com.welrira.services.location.LocationSource;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.RouteListAdapter;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.ui.controller.CommandAction;
import com.welrira.ui.controller.CommandItem;
import com.welrira.ui.controller.SaveCancelAction;
import com.welrira.ui.controller.TextActionHandler;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public abstract class RouteActionHandler {
    /**
     * Keyed by RouteAction.id, so registering an action with an id that is already present
     * replaces the earlier entry.
     */
    public final SparseArray<RouteAction> callbacks = new SparseArray();
    public final JobExecutor viewUpdater;
    public final MapManager mapManager;
    final RouteRepository routeRepository;
    protected final FavoritesService naviModel;
    /**
     * Set when a web-trip dialog opens, and cleared by that dialog's onSave, execute and onCancel
     * paths.
     */
    boolean saving;
    private final LocationSource routeStore;
    public final RouteListAdapter routeMap;

    public RouteActionHandler(Context context, JobExecutor viewUpdater, MapManager mapManager, RouteRepository routeRepository, FavoritesService naviModel, LocationSource routeStore) {
        this.viewUpdater = viewUpdater;
        this.mapManager = mapManager;
        this.routeRepository = routeRepository;
        this.naviModel = naviModel;
        this.routeStore = routeStore;
        // Must stay after the field assignments above, because an overriding createRouteMap can
        // read them, as DefaultRouteActionHandler does with naviModel.
        this.routeMap = this.createRouteMap(context, this.routeRepository, mapManager);
    }

    /**
     * Returns its argument, so a callback can be registered inline while it is being passed to a
     * dialog method.
     */
    public final <T extends RouteAction> T register(T o) {
        this.callbacks.put(o.id, o);
        return o;
    }

    protected abstract RouteListAdapter createRouteMap(Context context, RouteRepository repository, MapManager manager);

    protected abstract void openTripPlanner(UUID routeId, RouteRequest routeRequest, Activity activity);

    protected abstract void openMapView(boolean allowFinish, Activity activity);

    protected abstract void openRouteDetails(RouteRepresentation route, boolean navigate, FragmentActivity activity);

    protected abstract void showContextMenu(CommandAction callback, RouteRepresentation route, FragmentActivity activity);

    protected abstract void showRenameDialog(TextActionHandler handler, String name, FragmentActivity activity);

    protected abstract void showWebTripDialog(SaveCancelAction action, WebplannerRouteDeclaration declaration, FragmentActivity activity);

    public final void saveRoute(RouteRepresentation route) {
        // The route becomes the map's active route and is removed from the repository by uuid; the
        // list reload comes after both changes so it shows the result.
        this.mapManager.setRoute(route.getDeclaration());
        this.routeRepository.removeRoute(route.getUuid());
        this.routeMap.reloadRoutes();
    }

    public final void editRoute(RouteRepresentation route, Activity activity) {
        this.openTripPlanner(route.getUuid(), route.getDeclaration(), activity);
    }


    public final RouteRequest resolveRoute(RouteBuilder builder, Context context) {
        // A null builder, or one whose index is out of range, gives null with no message.
        if (builder != null && builder.hasIndexInRange()) {
            if (builder.hasIndexOrMultiplePoints()) {
                // When the builder needs positions, the location history is loaded into it before
                // build() runs.
                builder.setLocations(this.routeStore.getHistory());
            }

            RouteRequest request = builder.build();
            // The request is usable if it has no user location slot, or if its user location has
            // at least one item; for example, a userLocationIndex of 0 with an empty userLocation
            // array fails here and falls through to the toast.
            boolean hasUserLocation = request.userLocationIndex == null || request.userLocation != null && request.userLocation.items.length != 0;
            if (hasUserLocation) {
                return request;
            }

            if (context != null) {
                // Without a context the failure is silent.
                Toast.makeText(context, R.string.gps_not_fixed, Toast.LENGTH_SHORT).show();
            }
        }

        // A null result means no route could be resolved, and callers must check for it.
        return null;
    }

    public final void showRoute(RouteRepresentation route, FragmentActivity activity) {
        // Web routes go to the details flow with navigate set to true; other routes open the map,
        // with allowFinish true only when MapManager already holds a route.
        if (route.isWebRoute()) {
            this.openRouteDetails(route, true, activity);
        } else {
            this.openMapView(this.mapManager.hasRoute(), activity);
        }

    }


    public final void showRouteMenu(final RouteRepresentation route, final FragmentActivity fragmentActivity) {
        // The context menu's single callback dispatches on the chosen CommandItem, and every
        // branch that changes stored routes ends by reloading routeMap.
        CommandAction callback = new CommandAction() {
            @Override
            public final void execute(CommandItem commandItem, FragmentActivity activity) {
                switch (commandItem) {
                    case NAVIGATE:
                        openRouteDetails(route, true, activity);
                        break;
                    case DELETE:
                        UUID routeId = route.getUuid();
                        // With no uuid there is nothing to delete by id, so MapManager's current
                        // route is reset instead.
                        if (routeId != null) {
                            routeRepository.deleteRoute(routeId);
                        } else {
                            mapManager.resetRoute();
                        }

                        routeMap.reloadRoutes();
                        break;
                    case RENAME:
                        // The rename handler is registered before the dialog receives it; it
                        // renames by the route's uuid and reloads the list.
                        RouteActionHandler.this.showRenameDialog(register(new TextActionHandler() {
                            @Override
                            public final void handleText(String newName) {
                                routeRepository.renameRoute(route.getUuid(), newName);
                                routeMap.reloadRoutes();
                            }
                        }), route.getName(), activity);
                        break;
                    case COPY:
                        // COPY stores a new route under the same name and passes false as the
                        // third argument, the same value storeRoute uses for new routes, whereas
                        // saveWebTrip passes true.
                        routeRepository.createRoute(route.getName(), route.getDeclaration(), false);
                        routeMap.reloadRoutes();
                        break;
                    case EDIT:
                        editRoute(route, (Activity) activity);
                        break;
                    case DETAILS:
                        openRouteDetails(route, false, activity);
                        break;
                }

            }
        };
        this.showContextMenu(this.register(callback), route, fragmentActivity);
    }

    public final UUID storeRoute(UUID id, RouteRequest routeRequest, boolean useBuildInPlanner) {
        // A non-null id updates that route in place. A null id creates an unnamed route and
        // returns its new id, and on that path useBuildInPlanner is not passed on because false is
        // used instead: for example, storeRoute(null, req, true) creates the route with false.
        if (id != null) {
            this.routeRepository.updateRoute(id, routeRequest, useBuildInPlanner);
        } else {
            id = this.routeRepository.createRoute("", routeRequest, false);
        }

        this.routeMap.reloadRoutes();
        return id;
    }


    public final void saveWebTrip(WebplannerRouteDeclaration webPlannerRoute, final FragmentActivity activity) {
        RouteRequest routeRequest = webPlannerRoute.routeDeclaration;
        FavoritesService model = this.naviModel;
        PointArray pointArray = routeRequest.routePoints;
        // Each waypoint is swapped for the location of the FavoritesService entry that getOrCreate
        // returns for it, and the list is presized to the point count.
        List<Waypoint> waypoints = new ArrayList(pointArray.items.length);
        Iterator iterator = pointArray.iterator();

        while(iterator.hasNext()) {
            Waypoint waypoint = (Waypoint)iterator.next();
            waypoints.add(model.getOrCreate(waypoint).location);
        }

        final WebplannerRouteDeclaration declaration = webPlannerRoute;
        // A new RouteBuilder copies the incoming request with only its points replaced by those
        // favorite locations.
        final RouteRequest updatedRequest = (new RouteBuilder(routeRequest)).setPoints(new PointArray(waypoints)).build();
        // While an earlier web-trip dialog is still pending, the new incoming trip is dropped
        // rather than queued.
        if (!this.saving) {
            SaveCancelAction saveAction = new SaveCancelAction() {
                // Every call creates a new route, so onSave and execute must not both run for one
                // dialog.
                private UUID saveRouteAndGetId() {
                    return routeRepository.createRoute(declaration.name, updatedRequest, true);
                }

                @Override
                public final void onSave() {
                    this.saveRouteAndGetId();
                    routeMap.reloadRoutes();
                    saving = false;
                }

                @Override
                public final void execute(FragmentActivity openActivity) {
                    // The planner opens only if the repository returned an id for the new route.
                    UUID routeId = this.saveRouteAndGetId();
                    if (routeId != null) {
                        openTripPlanner(routeId, updatedRequest, openActivity);
                    }

                    saving = false;
                }

                @Override
                public final void onCancel() {
                    saving = false;
                }
            };
            // The flag is set before the dialog is shown, so a second call that arrives meanwhile
            // sees it.
            this.saving = true;
            this.showWebTripDialog(this.register(saveAction), declaration, activity);
        }
    }
}
