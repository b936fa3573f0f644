/*
 * Route-details builder for pedestrian routes. It passes its arguments to the base builder in that
 * builder's parameter order and supplies the pedestrian route icon. The prefix, warning and
 * extra-detail hooks are left empty.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.DrawableFactory;

public final class PedestrianRouteModel extends RouteDetailsBuilder {

	public PedestrianRouteModel(final Context context, final RouteDefinition route, final RouteTypes routeTypes, final DrawableFactory drawableProvider,
	                final Resources resources, final boolean metric, final NavigationStateModel navigationState, final WarningTypeList warningTypes,
	                final FavoritesService favoritesService) {
		super(resources, favoritesService, routeTypes, navigationState, route, drawableProvider, warningTypes, metric, context);
	}

	@Override
	protected final int getRouteIcon() {
		return R.drawable.route_pedestrian;
	}

	/**
	 * Left empty, so these hooks add no prefix, warning or extra entries for pedestrian routes;
	 * only what the base builder adds itself appears.
	 */
	@Override
	protected final void addPrefixItems() {
		
	}

	@Override
	protected final void addWarningItems(final RouteSummary stats) {
		
	}

	@Override
	protected final void addExtraDetails(final RouteSummary stats) {
		
	}

}
