/*
 * Fills in the Android-facing steps that RouteActionHandler leaves abstract: which activity to
 * start and which dialog to show for each route action. The base class drives the flows and calls
 * back into these methods. This subclass adds two members. One is a settings store, created here
 * from the context, that decides whether route details open a preview dialog or the route is saved
 * and shown on the map directly. The other is a CompactMapService whose route types feed that
 * dialog.
 */
package com.welrira.services.routeactions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.RouteRepository;
import com.welrira.services.location.LocationSource;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.RouteListAdapter;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.dialogs.ContextMenuDialog;
import com.welrira.ui.activity.dialogs.IncomingRouteDialog;
import com.welrira.ui.activity.dialogs.PreviewRouteDetailsDialog;
import com.welrira.ui.activity.dialogs.RenameRouteDialog;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.adapters.RouteRepresentationAdapter;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.controller.CommandAction;
import com.welrira.ui.controller.SaveCancelAction;
import com.welrira.ui.controller.TextActionHandler;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.util.UUID;

public final class DefaultRouteActionHandler extends RouteActionHandler {
    private final DefaultSettingsStore settings;
    private final CompactMapService tripStore;

    /**
     * routeStore goes to the base class, which uses it for location history; in the shown code,
     * tripStore is read only by openRouteDetails, for the route types shown in the details dialog.
     */
    public DefaultRouteActionHandler(Context context, JobExecutor viewUpdater, MapManager mapManager, RouteRepository routeRepository, FavoritesService naviModel, CompactMapService tripStore, LocationSource routeStore) {
        super(context, viewUpdater, mapManager, routeRepository, naviModel, routeStore);
        this.settings = new DefaultSettingsStore(context);
        this.tripStore = tripStore;
    }

    // Called from the base constructor, so only base-class fields are available here.
    @Override
    protected final RouteListAdapter createRouteMap(Context context, RouteRepository repository, MapManager manager) {
        // naviModel is assigned in the base constructor before it calls this method, so it is
        // already set here.
        return new RouteRepresentationAdapter(context, repository, manager, this.naviModel);
    }

    @Override
    public final void openTripPlanner(UUID routeId, RouteRequest routeRequest, Activity activity) {
        // The routeId may be one that saveWebTrip has just created, and opening is left entirely
        // to TripPlannerActivity.start.
        TripPlannerActivity.start(activity, routeRequest, "action.edit.route", routeId);
    }


    @Override
    protected final void openMapView(boolean allowFinish, Activity activity) {
        // showRoute passes allowFinish as mapManager.hasRoute(), and the value is handed on to the
        // map activity's continue-navigating intent.
        activity.startActivity(MapViewActivity.createContinueNavigatingIntent(activity, allowFinish));
    }

    @Override
    protected final void openRouteDetails(RouteRepresentation route, boolean navigate, FragmentActivity activity) {
        // When the setting is off, the route is committed through saveRoute and the map is opened
        // to download and display it, with no dialog and the navigate flag unused.
        if (this.settings.getBoolean(RegistryKeys.ROUTE_SETTING_DIALOG_ALLOW)) {
            // Web routes open the dialog in FORWARD_STORED mode and all other routes in
            // FORWARD_MEMORY mode.
            PreviewRouteDetailsDialog.Mode mode = route.isWebRoute() ? PreviewRouteDetailsDialog.Mode.FORWARD_STORED : PreviewRouteDetailsDialog.Mode.FORWARD_MEMORY;
            PreviewRouteDetailsDialog.newInstance(mode, route, navigate, this.tripStore.storage.getRouteTypes()).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            this.saveRoute(route);
            activity.startActivity(MapViewActivity.createDownloadAndDisplayIntent(activity));
        }

    }


    @Override
    protected final void showContextMenu(CommandAction callback, RouteRepresentation route, FragmentActivity activity) {
        // Each dialog is added to the activity's support FragmentManager under its own fixed tag.
        ContextMenuDialog.newInstance(callback, route).show(activity.getSupportFragmentManager(), "context_menu_dialog_tag");
    }

    @Override
    protected final void showRenameDialog(TextActionHandler handler, String name, FragmentActivity activity) {
        RenameRouteDialog.newInstance(handler, name).show(activity.getSupportFragmentManager(), "rename_dialog_tag");
    }

    @Override
    protected final void showWebTripDialog(SaveCancelAction action, WebplannerRouteDeclaration declaration, FragmentActivity activity) {
        // Only the web route's name and sent time reach the dialog; the full declaration stays
        // with the SaveCancelAction that saveWebTrip builds.
        IncomingRouteDialog.newInstance(action, declaration.name, declaration.sentTime).show(activity.getSupportFragmentManager(), "webtrip_dialog_tag");
    }
}
