/*
 * Builds the entries of a route info list in the constructor; callers read them from the public
 * items field. Public transport routes (kind 3) get lines, trip time, stops, changes and cost.
 * Other kinds get distance, duration, fuel, cost and one entry per warning type. A non-blank
 * description is appended last in both cases. If summary.routeType is not found, items stays
 * empty.
 */
package com.welrira.ui.model;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.activity.menus.fragments.RouteDescriptionFormatter;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Map;

public final class RouteInfoItemsBuilder {
	/**
	 * Filled once during construction and exposed directly.
	 */
	public final ArrayList<ManoeuvreListEntry> items;
	private final Resources resources;

	public RouteInfoItemsBuilder(Resources resources, RouteSummary summary, RouteTypes routeInfo, WarningTypeList warningCatalog) {
		items = new ArrayList<ManoeuvreListEntry>();
		this.resources = resources;
		RouteType type = routeInfo.findById(summary.routeType);
		// An unknown route type produces no entries at all.
		if (type != null) {
			buildItems(summary, type, warningCatalog);
		}
	}

	/**
	 * Wraps a drawable resource, a value text and a label string resource into one entry.
	 */
	private void addItem(int iconId, String valueText, int labelId) {
		items.add(new ManoeuvreListEntry(DrawableKey.forDrawable(iconId), valueText, resources.getString(labelId)));
	}

	private void addTripCost(RouteSummary summary) {
		// The cost entry is added only when startCost is present; both branches use it.
		if (summary.startCost != null) {
			addItem(R.drawable.ticket, Formatter.formatCurrency(summary.startCost, resources), R.string.trip_cost);
		}
	}

	private void buildItems(RouteSummary summary, RouteType type, WarningTypeList warningCatalog) {
		DrawableKey icon;
		boolean isPto = true;
		// Kind 1 maps to the car icon, 2 to pedestrian, 3 to public transport and 4 to bike; any
		// other kind leaves the header entry without an icon.
		switch (type.kind) {
			case 1:
				icon = DrawableKey.forDrawable(R.drawable.route_car);
				break;
			case 4:
				icon = DrawableKey.forDrawable(R.drawable.route_bike);
				break;
			case 2:
				icon = DrawableKey.forDrawable(R.drawable.route_pedestrian);
				break;
			case 3:
				icon = DrawableKey.forDrawable(R.drawable.route_public_transport);
				break;
			default:
				icon = null;
				break;
		}
		// isPto stays true only for kind 3.
		if (Integer.valueOf(type.kind).intValue() != 3) {
			isPto = false;
		}
		Integer transferCount = summary.transferCount;
		String routeCaption;
		// Public transport with a transfer count gets a label chosen from that count; otherwise
		// the header uses startLabel, then the type name.
		if (transferCount != null && isPto) {
			routeCaption = resources.getString(RouteDescriptionFormatter.getPublicModeLabel(transferCount));
		} else {
			routeCaption = summary.startLabel != null ? summary.startLabel : type.name;
		}
		items.add(new ManoeuvreListEntry(icon, routeCaption, resources.getString(R.string.trip_info_show)));
		if (isPto) {
			String name = summary.name;
			if (name != null) {
				addItem(R.drawable.lines, name, R.string.pto_lines_list);
			}
			String time = summary.formatDuration();
			if (time != null) {
				addItem(R.drawable.time, time, R.string.pto_trip_time);
			}
			Integer stops = summary.segmentCount;
			// Stops and changes are listed only when they are positive.
			if (stops != null && stops > 0) {
				addItem(R.drawable.bus_stops, stops.toString(), R.string.pto_stops);
			}
			Integer changes = summary.getTransferCount();
			if (changes != null && changes > 0) {
				addItem(R.drawable.transport, changes.toString(), R.string.pto_changes);
			}
			addTripCost(summary);
		} else {
			String distance = Formatter.formatDistance(summary.distance, resources);
			// The distance entry is skipped when the formatter returns null.
			if (distance != null) {
				addItem(R.drawable.distance, distance, R.string.on_board_css_whole_distance);

			}
			String duration = summary.formatDuration();
			if (duration != null) {
				addItem(R.drawable.time, duration, R.string.on_board_css_estimated_time);
			}
			// Fuel is listed only when positive, with two decimals and no unit suffix.
			if (summary.endCost != null && summary.endCost > 0) {
				addItem(R.drawable.fuel, String.format("%.02f", summary.endCost), R.string.fuel_consumption);
			}
			addTripCost(summary);
			// Each warning type becomes one entry showing its count and its catalog name, so every
			// id must resolve in the catalog.
			for (Map.Entry<Integer, Integer> entry : summary.countByType.entrySet()) {
				int warningId = entry.getKey();
				WarningType warningType = warningCatalog.findById(warningId);
				items.add(new ManoeuvreListEntry(DrawableKey.forLayered(warningId, IconStoreKind.WARNING), entry.getValue().toString(), warningType.name));
			}
		}
		String description = summary.description;
		// A description that is not blank is appended after the entries of either branch.
		if (Formatter.isNotBlank(description)) {
			items.add(new ManoeuvreListEntry(null, description, resources.getString(R.string.specific_s_map_os_provider)));
		}
	}
}
