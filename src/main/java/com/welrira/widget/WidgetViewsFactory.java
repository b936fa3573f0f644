/*
 * Supplies the rows of a widget list: up to 10 saved locations, each showing its name, the travel
 * time from the last known location and an optional description. The creating intent's MIME type
 * selects store order or sorted favorites order. onDataSetChanged loads that list and hands it to
 * RouteInfoProvider, and getViewAt asks the same provider for each row's route info. One
 * RemoteViews object is reused for every row.
 */
package com.welrira.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welrira.Orange.R;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.FavoritesService;
import com.welrira.model.FavoritesStore;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.core.LocalStorage;
import com.welrira.services.core.ManagerBinding;
import com.welrira.utils.Formatter;
import com.welrira.o.location.LocationIntentActivity;
import com.welrira.o.sync.RouteInfoProvider;
import com.welrira.o.sync.WidgetRouteCacheStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final String intentType;
    private final RemoteViews itemViews;
    private String title;
    /**
     * Never null after construction, since the constructor calls onDataSetChanged; it is a subList
     * view of at most 10 entries.
     */
    private List<FavoriteLocation> routes;
    private RouteInfoProvider routeInfoProvider;

    WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.intentType = intent.getType();
        this.routeInfoProvider = new RouteInfoProvider(context);
        this.itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        // Loading here lets getCount work before onCreate, and an unknown type fails construction.
        this.onDataSetChanged();
    }

    @Override
    public final void onCreate() {
        this.title = WidgetRouteCacheStore.getDeviceId(this.context);
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final int getCount() {
        return this.routes.size();
    }

    @Override
    public final RemoteViews getViewAt(int index) {
        // An index past the end gives null instead of throwing.
        if(index >= this.getCount()) {
            return null;
        }
        FavoriteLocation loc = this.routes.get(index);
        this.itemViews.setTextViewText(R.id.name, loc.getText());
        // This fill-in intent is merged with the collection's click template, so tapping a row
        // opens this location.
        this.itemViews.setOnClickFillInIntent(R.id.widget_item, LocationIntentActivity.createLocationIntent(loc));

        GeoLocation destLocation = loc.location.getLocation();
        WidgetRouteInfo info =
                this.routeInfoProvider.getRouteInfo(this.routeInfoProvider.getLastLocation(), destLocation);
        this.itemViews.setTextViewText(R.id.travel_time,
                info.getTravelTime());
        String desc = info.getDescription();
        // Both branches set the description's visibility, which resets the state the previous row
        // left on the shared itemViews. A blank description is set to GONE, so the row reserves no
        // space for it.
        if(Formatter.isNotBlank((CharSequence) desc)) {
            this.itemViews.setViewVisibility(R.id.description, View.VISIBLE);
            this.itemViews.setTextViewText(R.id.description, desc);
        }
        else {
            this.itemViews.setViewVisibility(R.id.description, View.GONE);
        }

        return this.itemViews;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        // IDs are plain positions and hasStableIds is false, so an ID names a row position, not a
        // location.
        return ((long)position);
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final void onDataSetChanged() {
        List<FavoriteLocation> prefs = new FavoritesStore(new LocalStorage()
                .createStorage(this.context, ManagerBinding.USER_LOCATIONS)).getLocations();
        List<FavoriteLocation> locations;
        // The recent type keeps the store's order, the favorite type uses FavoritesService.sorted,
        // and any other type throws IllegalArgumentException.
        if("application/x-recent-locations".equals(this.intentType)) {
            locations = new ArrayList<>();
            Iterator<FavoriteLocation> iterator = prefs.iterator();
            while(iterator.hasNext()) {
                locations.add(iterator.next());
            }
        }
        else if("application/x-favorite-locations".equals(this.intentType)) {
            locations = FavoritesService.sorted(prefs);
        }
        else {
            throw new IllegalArgumentException();
        }

        // The list is capped at 10, so 25 locations give the first 10 and 4 give all 4.
        this.routes = locations.subList(0, Math.min(locations.size(), 10));
        // The provider receives exactly the rows that getViewAt will later request route info for.
        this.routeInfoProvider.storeMissingLocations(this.routes);
    }

    static Intent setRecentLocationsType(Intent intent) {
        return intent.setType("application/x-recent-locations");
    }

    static Intent setFavoriteLocationsType(Intent intent) {
        return intent.setType("application/x-favorite-locations");
    }
}
