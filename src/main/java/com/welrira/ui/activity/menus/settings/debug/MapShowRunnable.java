/*
 * Opens the map on a search result list made from one point item, with the given favorite location
 * set as the query's reference.
 */
package com.welrira.ui.activity.menus.settings.debug;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.activity.core.JobCallback;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.freesearch.QueryBuilder;

final class MapShowRunnable implements Runnable {
    private final JobCallback activity;
    private final FavoriteLocation point;
    private final PointListItem item;

    @Override
    public final void run() {
        JobCallback activity = this.activity;
        FavoriteLocation point = this.point;
        PointListItem item = this.item;
        // A new QueryBuilder is made on each run, so only the reference field is set and nothing
        // carries over between runs.
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.reference = point;
        // The intent also carries a true "extra.exported" flag. The callback serves as the context
        // both to build the intent and to start it.
        activity.startActivity(MapViewActivity.createSearchResultsIntent(activity, queryBuilder.toQueryParams(), new MapSearchResults(item)).putExtra("extra.exported", true));
    }

    MapShowRunnable(JobCallback callback, FavoriteLocation point, PointListItem item) {
        this.activity = callback;
        this.point = point;
        this.item = item;
    }
}
