/*
 * Turns a tap on a nearby car parks view into a parking search on the map. The reference point is
 * the request the car parks were found for, and the list of car parks is wrapped as unmodifiable
 * results. If the activity is bound, the search overlay opens at once; otherwise the request is
 * held on the activity until it binds.
 */
package com.welrira.ui.activity.map;

import android.view.View;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.NearbyCarParks;
import com.welrira.utils.freesearch.QueryParams;
import com.welrira.utils.freesearch.QueryBuilder;

import java.util.Collections;
import java.util.List;

public final class CarParksClickListener implements View.OnClickListener {

	final MapViewActivity activity;
	final NearbyCarParks parks;

	public CarParksClickListener(MapViewActivity activity,
			NearbyCarParks parks) {
		this.activity = activity;
		this.parks = parks;
	}

	@Override
	public final void onClick(View buttonView) {
		final FavoriteLocation reference = parks.request;
		// A non-null uiController means the service is bound and the overlay can be pushed now.
		// Otherwise the request is stored and replayed at the end of onServiceBound, with no
		// highlight (-1) in the "PARKING" back-stack context.
		if (activity.uiController != null) {
			activity.pendingSearchRequest = null;
			QueryBuilder queryParamsBuilder = new QueryBuilder();
			queryParamsBuilder.reference = reference;
			QueryParams params = queryParamsBuilder.toQueryParams();
			List list = Collections.unmodifiableList(parks.carParks);
			activity.showSearchOverlay(params, new MapSearchResults(list),
					reference, -1, "PARKING");
		} else {
			QueryBuilder queryParamsBuilder = new QueryBuilder();
			queryParamsBuilder.reference = reference;
			QueryParams params = queryParamsBuilder.toQueryParams();
			List list = Collections.unmodifiableList(parks.carParks);
			MapSearchResults results = new MapSearchResults(list);
			activity.pendingSearchRequest = new PendingMapSearchRequest(params, results,
					reference, -1, "PARKING");
		}
	}
}
