/*
 * Template that builds the list rows of a route details screen. build() reads the request and
 * summary from the RouteDefinition and appends rows in a fixed order: destination, subclass prefix
 * rows, route header, via line, arrival time with distance, subclass extra details, the onSummary
 * hook, subclass warnings, then the intermediate waypoints. Time and distance come from the
 * NavigationStateModel timeline when its last entry has them, otherwise from the summary. items is
 * created once per instance and returned as is, so a second build() call appends another full set
 * of rows to the same list.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welrira.Orange.R;
import com.welrira.datamodel.Displayable;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.menus.fragments.RouteDescriptionFormatter;
import com.welrira.ui.activity.misc.DoubleTextItem;
import com.welrira.ui.activity.misc.IManeuverListItemHolder;
import com.welrira.ui.activity.misc.SimpleListItem;
import com.welrira.ui.activity.misc.RouteIconsItem;
import com.welrira.ui.activity.misc.WaypointsListItemHolder;
import com.welrira.ui.activity.misc.WaypointsListItemHolder.WaypointItem;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class RouteDetailsBuilder {

	protected final FavoritesService objectResolver;
	protected final RouteTypes routeInfo;
	protected final NavigationStateModel timeline;
	protected final RouteDefinition routeData;
	/**
	 * Every step and hook appends to this list, and build() returns this same instance.
	 */
	protected final List<IManeuverListItemHolder> items;
	protected final WarningTypeList warningCatalog;

	protected final Context context;
	protected final Resources resources;
	protected final boolean metric;

    protected DrawableFactory iconProvider;

	public RouteDetailsBuilder(Resources resources, FavoritesService objectResolver, RouteTypes routeInfo, NavigationStateModel timeline, RouteDefinition routeData, DrawableFactory iconProvider, WarningTypeList warningCatalog, boolean metric, Context context) {
		this.resources = resources;
		this.objectResolver = objectResolver;
		this.routeInfo = routeInfo;
		this.timeline = timeline;
		this.routeData = routeData;
		this.iconProvider = iconProvider;
		this.warningCatalog = warningCatalog;
		this.metric = metric;

        this.items = new ArrayList<IManeuverListItemHolder>();
		this.context = context;
	}

	public final List<IManeuverListItemHolder> build() {
		RouteRequest request = this.routeData.meta;
		PointArray points = request.routePoints;
		RouteSummary summary = this.routeData.routeSummary;
		RouteType type = this.routeInfo.findById(summary.routeType);
		// The last route point is treated as the destination, so routePoints must hold at least
		// one item.
		Waypoint endPoint = points.items[points.size() - 1];
		FavoriteLocation favorite = this.objectResolver.findByPlace(endPoint);
		// A saved favorite for the destination supplies the name; otherwise the waypoint's own
		// text is used.
		String destinationName = favorite != null ? favorite.getText() : endPoint.getText();
		Drawable destinationIcon = this.resources.getDrawable(R.drawable.waypoint);
		Waypoint endPoint2 = points.items[points.size() - 1];
		FavoriteLocation favorite2 = this.objectResolver.findByPlace(endPoint2);
		// The label flag is 1 only when the destination is a favorite with a non-null label,
		// otherwise 0.
		int favoriteLabel = favorite2 != null && favorite2.label != null ? 1 : 0;
        this.items.add(new SimpleListItem(destinationName, null, destinationIcon, favoriteLabel));
		// Subclass prefix rows go between the destination row and the route header.
		addPrefixItems();
		addRouteHeader(request, summary);
		addViaItem(summary, type);
        // expected arrival time and remaining duration, then the remaining distance
        Long lastTime = this.timeline.getTimeAt(this.timeline.size() - 1);
        StringBuilder sb = new StringBuilder();
        // With a known last timeline time, arrival is that time and duration is its gap from the
        // request start in seconds. For example, a start at 10:00:00 and a last time of 10:30:00
        // give 1800 s. Otherwise arrival is start plus summary.durationSeconds. A null startDate
        // counts as now.
        if (lastTime != null) {
            sb.append(Formatter.formatTime(lastTime, this.metric)).append(", ").append(Formatter.formatDuration((lastTime - timeMillis(request.startDate)) / 1000L, this.resources));
        } else {
            long durationSeconds = summary.durationSeconds;
            sb.append(Formatter.formatTime(timeMillis(request.startDate) + durationSeconds * 1000L, this.metric)).append(", ").append(Formatter.formatDuration(durationSeconds, this.resources));
        }
        // The timeline's last value, when present, replaces summary.distance.
        Double lastDistance = this.timeline.getValue(this.timeline.size() - 1);

        this.items.add(new RouteIconsItem(this.resources.getDrawable(R.drawable.time), sb.toString(), this.resources.getDrawable(R.drawable.distance),
                Formatter.formatDistance(lastDistance != null ? lastDistance : summary.distance, this.resources)));
		addExtraDetails(summary);
		onSummary(summary);
		addWarningItems(summary);
		addWaypoints(request);
		return this.items;
	}

	/**
	 * Optional hook with an empty default, called after the extra details and before the warnings.
	 */
	protected void onSummary(RouteSummary summary) {}

	protected void addRouteHeader(RouteRequest request, RouteSummary summary) {
		// A summary startLabel overrides the generated route description.
		String label = summary.startLabel != null ? summary.startLabel : RouteDescriptionFormatter.describeRoute(context, request, this.routeInfo);
        this.items.add(new SimpleListItem(null, label, this.iconProvider.createDrawable(DrawableKey.forDrawable(getRouteIcon())), 0));
	}

	protected abstract int getRouteIcon();

	protected void addViaItem(RouteSummary summary, RouteType type) {
        // type is dereferenced here, so summary.routeType must resolve in routeInfo.
        this.items.add(new DoubleTextItem(this.resources.getString(R.string.via) + ":", summary.getDisplayText(type.kind)));
	}

	protected abstract void addPrefixItems();

	protected abstract void addExtraDetails(RouteSummary summary);

	protected abstract void addWarningItems(RouteSummary summary);

	private void addWaypoints(RouteRequest request) {
		FixedArrayCollection waypoints = request.routePoints;
		int n = waypoints.items.length;
		// Counting starts at index 0 when a user location exists, else at 1, and stops before the
		// destination. For example, 4 points with a user location give cuts of size 3 and ns = 4 =
		// n, so stops is true and the start point is listed. Without a user location, cuts has
		// size 2 and ns = 3, so the start is skipped.
		int i = request.userLocation.items.length > 0 ? 0 : 1;
		int end = request.routePoints.items.length - 2;
		// When i > end the loop below adds nothing, so the immutable empty list is never written
		// to.
		List<Object> cuts = i <= end ? new ArrayList<Object>(end - i + 1) : Collections.<Object>emptyList();
		for (; i <= end; i++) {
			cuts.add(request.routePoints.items[i]);
		}
		int ns = cuts.size() + 1;
		// The user location index counts only when it is non-null and below the number of points.
		boolean userLoc = request.userLocationIndex != null && request.userLocationIndex < n;
		boolean stops = ns == n;
		int j = 0;
		WaypointsListItemHolder waypointsItem = null;
		for (int i1 = 0; i1 < n; i1++) {
			Long expectedTimeAt;
			// skips points before the user location, the start point unless all points are stops, and the destination
			if (!(userLoc && i1 < request.userLocationIndex) && (stops || i1 != 0) && i1 != n - 1) {
				// The holder is created on the first qualifying point, so no waypoints row appears
				// when none qualifies.
				if (waypointsItem == null) {
                    this.items.add(waypointsItem = new WaypointsListItemHolder(this.resources.getDrawable(R.drawable.waypoint)));
				}
				Waypoint place = (Waypoint) waypoints.items[i1];
				Displayable favorite = this.objectResolver.findByPlace(place);
				Displayable destination = favorite != null ? favorite : place;
				// j advances only for listed points, so the k-th listed waypoint takes the k-th
				// timeline time. Once the timeline runs out, the remaining text is empty.
				if (j < this.timeline.size()) {
					expectedTimeAt = this.timeline.getTimeAt(j++);
				} else {
					expectedTimeAt = null;
				}
				// Remaining time is the entry's time minus the timeline's current time, in
				// seconds. For example, 600000 ms ahead gives a formatted 600 s.
				String remaining = expectedTimeAt != null ? Formatter.formatDuration((expectedTimeAt - this.timeline.getTime()) / 1000L, this.resources) : "";
				waypointsItem.waypoints.add(new WaypointItem(destination.getDescription(), remaining, place));
			}
		}
	}

	/**
	 * Formats the value as currency through Formatter.formatCurrency; subclasses use it for cost
	 * amounts.
	 */
	protected final String formatDistance(float distance) {
		return Formatter.formatCurrency(distance, this.resources);
	}

	/**
	 * A null date falls back to the current system time.
	 */
	private static long timeMillis(Date date) {
		return date != null ? date.getTime() : System.currentTimeMillis();
	}
}
