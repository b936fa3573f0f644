/*
 * Holds the live route compound used during navigation and keeps it in step with route updates.
 * onRouteUpdated rebuilds the compound only when the main route plus alternatives differ from the
 * last set, then notifies every RouteUpdateListener. While listeners run, the route service is
 * detached from the location source. clearRoute drops the compound and alternatives and signals
 * onRouteUpdateFinished.
 */
package com.welrira.services.navigation;

import com.welrira.datamodel.maps.Bounds;
import com.welrira.services.location.LocationSource;
import com.welrira.services.location.RouteService;
import com.welrira.services.navigation.api.RouteCompound;
import com.welrira.services.navigation.routes.RouteCompoundImpl;
import com.welrira.services.navigation.routes.RouteDiff;
import com.welrira.ui.controller.AbstractMapController;
import com.welrira.ui.navigator.listeners.NavigationCallback;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.utils.RouteUpdateType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RouteNavigator implements NavigationCallback {
	
	private final LocationSource locationService;
	public volatile List<RouteUpdateListener> listeners = new ArrayList<RouteUpdateListener>();

	public RouteCompound liveRoute;
	/**
	 * Caches the last route list and the compound built from it, so an identical update reuses the
	 * existing compound.
	 */
	private final RouteDiff alternativesBuilder = new RouteDiff();
	public RouteService routeService;
	public AbstractMapController controller;
	public RouteAlternatives alternatives;
	
	public RouteNavigator(LocationSource locationService) {
		this.locationService = locationService;
	}

    public final synchronized RouteDefinition getCurrentRoute() {
        return liveRoute != null ? liveRoute.getMainRoute() : null;
    }

    public final synchronized RouteCompound getLiveRoute() {
        return liveRoute;
    }

    /**
     * Forwards the section's route data to the map controller, tagged CHANGED_TO_LIVE_ROUTE.
     */
    @Override
    public final void onRouteChanged(RouteSection routeSection) {
        controller.onRouteUpdate(routeSection.getData(), RouteUpdateType.CHANGED_TO_LIVE_ROUTE);
    }

    /**
     * Drops the given route from the alternatives' live set and from the compound's route list.
     * The update is republished as LIVE_ROUTE_SKIPPED only when the compound actually held that
     * route. The nested onRouteUpdated call reenters the same monitor, which Java's reentrant
     * locks allow.
     */
    @Override
    public final void onRouteUpdate(RouteDefinition routeDefinition) {
        synchronized (this) {
            if (liveRoute != null) {
                alternatives.liveRoutes.remove(routeDefinition);
                if (liveRoute.getRoutes().remove(routeDefinition))
                    this.onRouteUpdated(liveRoute.getMainRoute(), liveRoute.getRoutes(), RouteUpdateType.LIVE_ROUTE_SKIPPED);
            }
        }
    }

	public final void onRouteUpdated(RouteDefinition routeDefinition, List<RouteDefinition> list, RouteUpdateType routeUpdateType) {
		synchronized (this) {
			List<RouteDefinition> list3 = new ArrayList<RouteDefinition>();
			list3.add(routeDefinition);
			list3.addAll(list);
			// The main route is placed first, then the alternatives. The compound and its
			// SegmentIndex are rebuilt only when RouteDiff reports this list as different;
			// otherwise the cached compound is reused.
			if (alternativesBuilder.isDifferent(list3))
				alternativesBuilder.compound = new RouteCompoundImpl(routeDefinition, list, new SegmentIndex(routeDefinition.segmentLengthsRef, routeDefinition.definition.routePoints, RouteDiff.toMaps(list)));
			// The list is stored even when unchanged, so the next comparison runs against the
			// latest update.
			alternativesBuilder.routes = list3;
			liveRoute = alternativesBuilder.compound;
			
			// listeners are notified while location updates to the route service are suspended
			locationService.removeListener(routeService);
			
			for (Iterator it = listeners.iterator(); it.hasNext(); ((RouteUpdateListener)it.next()).onRouteUpdate(routeDefinition, routeUpdateType));
			
			locationService.addListener(routeService);
		}
	}
	
	public final void addListener(RouteUpdateListener routeUpdateListener) {
		listeners.add(routeUpdateListener);
	}
	
	public final void clearRoute() {
        synchronized (this) {
            liveRoute = null;
            alternatives = null;
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                RouteUpdateListener routeUpdateListener = (RouteUpdateListener)it.next();
                routeUpdateListener.onRouteUpdateFinished();
            }
        }
    }
	
	public final RouteAlternatives getAlternatives() {
		new StringBuilder("getAlternatives --------------------------->>>>>>>>>: ").append(alternatives);
		return alternatives;
	}

	public final void setAlternatives(RouteAlternatives alternatives) {
		new StringBuilder("setAlternatives --------------------------->>>>>>>>>: ").append(this.alternatives);
		this.alternatives = alternatives;
	}

	/**
	 * Prefers the live compound's map. Without one, it falls back to the current route's summary
	 * bounds, then the alternatives' bounds, and returns null when none exists.
	 */
	public final Bounds getCurrentMap() {
		synchronized (this) {
			if (liveRoute != null)
				return liveRoute.getMap();
		}
		RouteDefinition routeDefinition = getCurrentRoute();
		RouteAlternatives current = alternatives;
		return routeDefinition != null ? routeDefinition.routeSummary.bounds : (current != null && current.alternatives != null ? current.alternatives.getBounds() : null);
	}
}
