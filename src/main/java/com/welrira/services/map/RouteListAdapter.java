/*
 * Backs an Android list with route entries. Each change notice rebuilds the list from the map
 * manager's confirmed current route, if there is one, followed by the repository's routes, and
 * then tells the view to refresh. Subclasses supply the item views.
 */
package com.welrira.services.map;

import android.widget.BaseAdapter;

import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.services.core.RouteRepository;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteListAdapter
extends BaseAdapter
implements RouteRepresentation.ChangeListener {

    private final List<RouteRepresentation> routes = new ArrayList<>();
    private final RouteRepository routeSource;
    private final MapManager mapManager;

    public RouteListAdapter(RouteRepository routeSource, MapManager mapManager) {
        this.routeSource = routeSource;
        this.mapManager = mapManager;
        // Registers itself as the manager's single change listener and replaces any listener set
        // before.
        mapManager.routeChangeListener = this;
    }

    @Override
    public int getCount() {
        return this.routes.size();
    }

    public final RouteRepresentation getRoute(int index) {
        return this.routes.get(index);
    }

    @Override
    public Object getItem(int index) {
        return getRoute(index);
    }

    @Override
    public long getItemId(int index) {
        // The position serves as the id, so ids are not stable across reloads.
        return index;
    }

    @Override
    public final void onChanged() {
        reloadRoutes();
    }

    public final void reloadRoutes() {
        this.routes.clear();

        final RouteRequest temporaryRoute;
        if (mapManager.isAlternativeConfirmed()) {
            temporaryRoute = mapManager.getCurrentRoute();
        } else {
            temporaryRoute = null;
        }

        // The confirmed route goes first, so it always occupies position 0 when present.
        if (temporaryRoute != null) {
            this.routes.add(new RouteRepresentation(temporaryRoute));
        }

        this.routes.addAll(this.routeSource.getRoutes());
        notifyDataSetChanged();
    }

}
