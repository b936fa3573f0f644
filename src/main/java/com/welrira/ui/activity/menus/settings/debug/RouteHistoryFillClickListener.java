/*
 * Fills the user's favorites and route history with random test data and stores each with a
 * content hash whose revision is one past the current one. Favorites come first: 250 locations
 * that do not intersect each other, some nameless and the rest named. Then 100 random waypoints
 * and 100 batches of destinations sharing one timestamp are combined into a single history.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;

import com.welrira.model.stats.RouteHistoryManager;
import com.welrira.model.FavoritesService;
import com.welrira.net.protocol.objects.DestinationEntry;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RouteHistoryFillClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;
    private final ContextService contextService;

    @Override
    public final void onClick(View v) {
        CoreService coreService = contextService;
        FavoritesService favoritesService = coreService.settingsManager.userLocations;
        RouteHistoryManager histroyManager = coreService.settingsManager.routeHistory;
        final int pointsCount = 250;
        FavoriteLocation[] locations = new FavoriteLocation[pointsCount];
        // Counts nameless attempts, not stored nameless points: it drops on every try while
        // positive, even a rejected one. If 3 of the first 100 tries intersect, only 97 stored
        // points are nameless and names start at favoritePoint_97.
        int noNameLocationsCount = 100;
        for (int i = 0; i < pointsCount; i++) {
            FavoriteLocation location = null;
            // retry until the random point does not intersect any earlier one
            for (; location == null;) {
                boolean noName = noNameLocationsCount > 0;
                if (noName) {
                    location = new FavoriteLocation(null, SettingsDebugActivity.randomLocationInfo());
                } else {
                    location = new FavoriteLocation("favoritePoint_" + i, SettingsDebugActivity.randomLocationInfo());
                }
                boolean intersectionDetected = false;
                // Every earlier point is checked with no early exit, and a non-null result from
                // intersect counts as an overlap. The outer retry has no attempt limit.
                for (int j = 0; j < i; j++) {
                    if (location.location.intersect(locations[j].location) != null) {
                        intersectionDetected = true;
                    }
                }
                if (intersectionDetected) {
                    location = null;
                }
                if (noName) {
                    noNameLocationsCount--;
                }
            }
            locations[i] = location;
        }
        FavoriteLocationList favoriteList = new FavoriteLocationList(locations);
        // The revision is the stored hash's revision, or 0 when the hash or its revision is null,
        // and is then incremented: stored revision 7 gives 8, and no hash gives 1.
        int favoritesVersion = favoritesService.store.getHash() != null
                ? favoritesService.store.getHash().revision != null ? favoritesService.store.getHash().revision.intValue() : 0
                : 0;
        favoritesService.setAll(favoriteList,
                new ContentHash(null, Integer.valueOf(++favoritesVersion), ContentHash.fromObjects(favoriteList).sha1));

        // One Date is shared by all 100 randomPoints calls; each call also gets its index i.
        Date date = new Date();
        List<Waypoint> waypoints = new ArrayList<>();
        List<List<DestinationEntry>> destinationsList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            waypoints.add(SettingsDebugActivity.randomLocationInfo());
            destinationsList.add(SettingsDebugActivity.randomPoints(i, date));
        }
        List<DestinationEntry> destinations = SettingsDebugActivity.flattenLists(destinationsList);
        RouteDestinations routeDestinations = new RouteDestinations(waypoints.toArray(new Waypoint[0]), destinations.toArray(new DestinationEntry[0]));
        // Uses the same revision rule as the favorites, read from the history's getDate() hash.
        int historyVersion = histroyManager.history.getDate() != null
                ? histroyManager.history.getDate().revision != null ? histroyManager.history.getDate().revision.intValue() : 0
                : 0;
        histroyManager.loadHistoryAndHash(routeDestinations, new ContentHash(null, Integer.valueOf(++historyVersion), ContentHash.fromObjects(routeDestinations).sha1));
    }

    RouteHistoryFillClickListener(SettingsDebugActivity activity, ContextService contextService) {
        this.activity = activity;
        this.contextService = contextService;
    }
}
