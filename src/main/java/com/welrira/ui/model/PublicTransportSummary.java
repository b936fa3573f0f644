/*
 * Builds the route details list for public transport routes. It keeps the shared header from
 * RouteDetailsBuilder and adds rows for lines, cost, stops and transfers, followed by a provider
 * row taken from the summary description. Empty overrides suppress the prefix, via, extra-detail
 * and warning items. Each row is a SimpleListItem with a label string, a value and, where given,
 * an icon from the DrawableFactory.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.welrira.Orange.R;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.misc.SimpleListItem;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.utils.Formatter;

public final class PublicTransportSummary extends RouteDetailsBuilder {
	public PublicTransportSummary(final Context context, final RouteDefinition routeData, RouteTypes routeTypes,
								  final DrawableFactory iconProvider, final Resources resources,
								  final boolean hasError, final NavigationStateModel accumulator,
								  final WarningTypeList warningTypes
			, final FavoritesService favorites
	) {
		// All arguments are passed unchanged to RouteDetailsBuilder, reordered to match its
		// parameter list.
		super(resources, favorites, routeTypes, accumulator, routeData, iconProvider, warningTypes, hasError, context);
	}

	@Override
	protected final void addPrefixItems() {
	}

	@Override
	protected final void addRouteHeader(final RouteRequest request, final RouteSummary summary) {
		super.addRouteHeader(request, summary);

		// Details are read from the route's routeSummary, not from the summary argument.
		final RouteSummary s = this.routeData.routeSummary;

		// The cities list is joined with commas and shown under the lines label; a blank join, for
		// example from an empty list, adds no row.
		String lineNames = TextUtils.join(",", s.cities);
		if (Formatter.isNotBlank(lineNames)) {
			this.items.add(new SimpleListItem(
					resources.getString(R.string.pto_lines_list),
					lineNames,
					this.iconProvider.createDrawable(DrawableKey.forDrawable(R.drawable.lines))));
		}

		// Cost, stop count and transfer count are each shown only when present and positive; a
		// cost of 0 or a null stop count adds nothing.
		final Float cost = s.startCost;
		if (cost != null && cost > 0) {
			this.items.add(new SimpleListItem(
					resources.getString(R.string.trip_cost),
					formatDistance(cost), this.iconProvider.createDrawable(DrawableKey.forDrawable(R.drawable.ticket))));
		}

		final Integer segments = s.segmentCount;
		if (segments != null && segments > 0) {
			this.items.add(new SimpleListItem(
					resources.getString(R.string.pto_stops),
					segments.toString(),
					this.iconProvider.createDrawable(DrawableKey.forDrawable(R.drawable.bus_stops))));
		}

		final Integer changes = s.getTransferCount();
		if (changes != null && changes > 0) {
			this.items.add(new SimpleListItem(
					resources.getString(R.string.pto_changes),
					changes.toString(),
					this.iconProvider.createDrawable(DrawableKey.forDrawable(R.drawable.transport))));
		}
	}

	@Override
	protected final int getRouteIcon() {
		return R.drawable.route_public_transport;
	}

	@Override
	protected final void addViaItem(final RouteSummary summary, RouteType routeType) {
	}

	@Override
	protected final void addExtraDetails(RouteSummary summary) {
	}

	@Override
	protected final void addWarningItems(RouteSummary summary) {
	}

	@Override
	protected final void onSummary(final RouteSummary summary) {
		// A blank description adds no row, and this row has no icon.
		final String addon = summary.description;
		if (Formatter.isNotBlank(addon)) {
			this.items.add(new SimpleListItem(
					resources.getString(R.string.specific_s_map_os_provider),
					addon, null));
		}
	}
}
