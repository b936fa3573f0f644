/*
 * Car-route version of RouteDetailsBuilder that supplies the hooks build() calls. It adds a
 * parking row and an optional tutorial row before the route header, one row of grouped warnings,
 * and one row pairing fuel volume with a trip cost. Every hook appends to the shared items list,
 * so rows appear in the order build() calls the hooks.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welrira.Orange.R;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.misc.TutorialListItemHolder;
import com.welrira.ui.activity.misc.ParkingsListItem;
import com.welrira.ui.activity.misc.RouteIconsItem;
import com.welrira.ui.activity.misc.WarningsListItemHolder;
import com.welrira.ui.activity.misc.WarningsListItemHolder.WarningItem;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CarRouteDetailsBuilder extends RouteDetailsBuilder {

	public CarRouteDetailsBuilder(Context context, RouteDefinition routeData, RouteTypes routeInfo, DrawableFactory iconProvider,
			Resources resources, boolean metric, NavigationStateModel timeline, WarningTypeList warningCatalog, FavoritesService objectResolver) {
		super(resources, objectResolver, routeInfo, timeline, routeData, iconProvider, warningCatalog, metric, context);
	}

	@Override
	protected final void addPrefixItems() {
        this.items.add(new ParkingsListItem());
        // The tutorial row is added only while the PARKINGS_ROUTE tutorial is pending for this
        // context, and it then sits right after the parking row.
        if (UserTutorialManager.isPending(UserTutorialManager.Type.PARKINGS_ROUTE, context)) {
            this.items.add(new TutorialListItemHolder());
        }
	}

	@Override
	protected final void addWarningItems(RouteSummary summary) {
		// Warning types that share a category are merged into one WarningItem keyed by that
		// category. Their counts are summed and each type's icon is added to that item's icon
		// list.
		Map<Short, WarningItem> map = new HashMap<Short, WarningItem>();
		ArrayList<WarningItem> list = new ArrayList<WarningItem>();
		// Types without a category get keys -2, -3 and so on, because the counter is decremented
		// before use. For example, two uncategorized types get keys -2 and -3, so they never
		// merge.
		short noCategoryId = -1;
		for (Map.Entry<Integer, Integer> entry : summary.countByType.entrySet()) {
			Integer warningId = entry.getKey();
			// object is dereferenced below, so every warning id in countByType must be present in
			// the catalog.
			WarningType object = this.warningCatalog.findById(warningId);
			Drawable drawable = this.iconProvider.createDrawable(DrawableKey.forLayered(warningId, IconStoreKind.WARNING));
			// warnings without a category each get their own group
			short icon = object.category != null ? object.category.shortValue() : --noCategoryId;
			if (map.get(icon) == null) {
				map.put(icon, new WarningItem());
			}
			WarningItem item = map.get(icon);
			item.count += entry.getValue();
			// Inserting at index 0 leaves the icons in reverse order of countByType iteration.
			item.icons.add(0, drawable);
		}
		// Groups are copied in HashMap iteration order, so the row does not order them by category
		// id.
		for (Map.Entry<Short, WarningItem> entry : map.entrySet()) {
			list.add(entry.getValue());
		}
		// No warnings row is added when countByType is empty.
		if (!list.isEmpty()) {
            this.items.add(new WarningsListItemHolder(list));
		}
	}

	@Override
	protected final int getRouteIcon() {
		return R.drawable.route_car;
	}

	@Override
	protected final void addExtraDetails(RouteSummary summary) {
		Drawable tollPriceIcon = null;
		// startCost is formatted as currency by formatDistance, which delegates to
		// Formatter.formatCurrency. The toll icon is loaded only when there is a value to show.
		String fuelPrice = summary.startCost != null ? formatDistance(summary.startCost.floatValue()) : null;
		if (fuelPrice != null) {
			tollPriceIcon = this.resources.getDrawable(R.drawable.pay_road);
		}
		Drawable fuelIcon;
		String fuel;
		// endCost is shown with two decimals and an " l" suffix. For example, 4.5 gives "4.50 l"
		// in a locale that uses a dot.
		if (summary.endCost != null) {
			fuel = String.format("%.02f", summary.endCost);
			fuel = fuel + " l";
		} else {
			fuel = null;
		}
		if (fuel != null) {
			fuelIcon = this.resources.getDrawable(R.drawable.fuel);
		} else {
			fuelIcon = null;
		}
        // A missing cost leaves both its text and its icon null. The row is still added even when
        // both costs are missing.
        this.items.add(new RouteIconsItem(fuelIcon, fuel, tollPriceIcon, fuelPrice));
	}
}
