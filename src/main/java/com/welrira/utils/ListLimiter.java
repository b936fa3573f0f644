/*
 * Caps the sizes of favourite lists and of route destination history. Favourites with a non-null
 * label are always kept, and only unlabelled ones count toward the cap of 100. limitDestinations
 * drops history older than 90 days and groups what remains by waypoint, most recently used first.
 * It keeps at most 150 entries per waypoint and 100 waypoints, renumbering each entry's
 * destination index to match the new waypoint array. exceedsFavoritesLimit applies the same
 * unlabelled count as limitFavorites.
 */
package com.welrira.utils;

import com.welrira.net.protocol.objects.DestinationEntry;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ListLimiter {
    private static final int limitFavorites = 100;
    private static final int limitDestinations = 100;
    private static final int limitDestinationsPerDestination = 150;
    private static final int inactiveDestinationDaysLimit = 90;

    public static FavoriteLocationList limitFavorites(FavoriteLocationList list) {
        List<FavoriteLocation> result = new ArrayList<FavoriteLocation>();
        int noniconicCounter = 0;
        for (FavoriteLocation favoriteLocation : list) {
            // The counter is incremented only for unlabelled items because of short-circuiting.
            // The 101st unlabelled item sees 100 < 100 fail and is skipped, and order is
            // preserved.
            if (favoriteLocation.label != null || noniconicCounter++ < limitFavorites) result.add(favoriteLocation);
        }
        return new FavoriteLocationList(result.toArray(new FavoriteLocation[]{}));
    }

    public static RouteDestinations limitDestinations(RouteDestinations destinations) {
        List<DestinationEntry> entries = Arrays.asList(destinations.entries);
        Map<Waypoint, List<DestinationEntry>> map = new LinkedHashMap<Waypoint, List<DestinationEntry>>();
        // Entries with a timestamp at or after now minus 90 days are kept.
        Date threshold = new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(inactiveDestinationDaysLimit));

        List<DestinationEntry> temp = new ArrayList<DestinationEntry>();
        for (DestinationEntry entry : entries) if (threshold.compareTo(entry.getTimestamp()) <= 0) temp.add(entry);
        // Sorting newest first makes the LinkedHashMap's insertion order equal to most recent use.
        // It also makes the per-waypoint and waypoint caps discard the oldest data.
        Collections.sort(temp, new Comparator<DestinationEntry>() {
            @Override
            public int compare(DestinationEntry e1, DestinationEntry e2) {
                return e2.getTimestamp().compareTo(e1.getTimestamp());
            }
        });

        for (DestinationEntry entry : temp) {
            // destIndex indexes destinations.destinations. Waypoints that are equal as map keys
            // share one group.
            Waypoint waypoint = destinations.destinations[entry.destIndex];
            List<DestinationEntry> list = map.get(waypoint);
            if (list == null) {
                list = new ArrayList<DestinationEntry>();
                map.put(waypoint, list);
            }
            // Entries beyond 150 for one waypoint are dropped, and since the list is sorted these
            // are the oldest.
            if (list.size() < limitDestinationsPerDestination) list.add(entry);
        }
        List<Waypoint> waypoints = new ArrayList<Waypoint>();
        List<DestinationEntry> resultEntries = new ArrayList<DestinationEntry>();
        int outputIndex = 0;
        for (Map.Entry<Waypoint, List<DestinationEntry>> entry : map.entrySet()) {
            // Stops after 100 groups, so the least recently used waypoints are discarded.
            if (outputIndex >= limitDestinations) break;
            Waypoint destination = entry.getKey();
            List<DestinationEntry> entryList = entry.getValue();

            waypoints.add(destination);
            // Each entry is rebuilt with outputIndex so that it points into the new waypoints
            // array. The output is grouped by waypoint, newest first within each group.
            for (DestinationEntry e : entryList) resultEntries.add(new DestinationEntry(e.start, outputIndex, e.getTimestamp()));
            outputIndex++;
        }
        return new RouteDestinations(waypoints.toArray(new Waypoint[]{}), resultEntries.toArray(new DestinationEntry[]{}));
    }

    public static boolean exceedsFavoritesLimit(FavoriteLocationList list) {
        int nonIconicFavorites = 0;
        for (FavoriteLocation loc : list) {
            if (loc.label == null) {
                // Returns as soon as the 101st unlabelled favourite is found. Labelled ones are
                // ignored, matching limitFavorites.
                if (++nonIconicFavorites > limitFavorites) return true;
            }
        }
        return false;
    }

}
