package com.welrira.opengl;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteSplitMerge;
import com.welrira.opengl.api.ClusterListener;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeRouteData;
import com.welrira.utils.IntPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds, per route request, a map from each elementary interval of the haze segment to the
 * requests whose maneuvers do not fully cover it. Rebuilt from scratch on every accept call.
 */
public class HazeIntervalIndex implements ClusterListener {
    private final static String TAG = HazeIntervalIndex.class.getSimpleName();

    /** Public intervals of each route, keyed by its request. */
    private final HashMap<RouteToken, HashMap<IntPair, List<RouteToken>>> intervalsByKey = new HashMap<RouteToken, HashMap<IntPair, List<RouteToken>>>();


    public HazeIntervalIndex() {
    }

    @Override
    public final void accept(final List<HazeEntry> hazeEntries) {
        long time = System.currentTimeMillis();
        // Cleared first so requests absent from the new list stop resolving in groupByCategory; a
        // null list leaves the index empty.
        intervalsByKey.clear();

        if (hazeEntries != null) {

            for (HazeEntry hazeEntry : hazeEntries) {

                final HazeRouteData segment = hazeEntry.getSegment();
                final int[] legIds = segment.getLegIds();
                final int[] indexes = segment.getIndexes();

                for (RouteSplitMerge rsm : segment.getManeuvers()) {

                    final int[] s = rsm.splitLocationsIdxs;
                    final int[] m = rsm.mergeLocationsIdxs;
                }

                final int[] ids = segment.getLegIds();
                final int[] idx = segment.getIndexes();

                final HashMap<IntPair, List<RouteToken>> publicIntervals = new HashMap<IntPair, List<RouteToken>>();

                /* For every segment of haze... */
                for (int i = 0; i < ids.length; i++) {

                    // The interval bounds come from two parallel arrays, leg ids as the lower end
                    // and indexes as the upper end, so both arrays are read at the same position
                    // i.
                    final int min = ids[i];
                    final int max = idx[i];
                    // A set, so an end point shared by the base interval and a maneuver is counted
                    // once and yields no zero-length interval.
                    final Set<Integer> endPoints = new HashSet<Integer>();
                    final Map<RouteToken, List<IntPair>> intervals = new HashMap<RouteToken, List<IntPair>>(); /* Private intervals */

                    endPoints.add(min);
                    endPoints.add(max);
      /*
       *  If there are any maneuvers, generate a list of private intervals
       */
                    if (segment.getManeuvers().length > 0) {
                        for (RouteSplitMerge split : segment.getManeuvers()) {
                            // collectIntervals also adds split and merge points inside the base
                            // interval to endPoints, which is why it runs before the end points
                            // are sorted. A repeated routeToken replaces the earlier maneuver's
                            // list.
                            intervals.put(split.routeToken, collectIntervals(split, endPoints, min, max));
                        }
                    }

                    final List<Integer> endPointsList = new ArrayList<Integer>(endPoints);
                    // Sorted end points split the base interval into consecutive pieces; for
                    // example points {0, 10, 4, 7} give [0,4], [4,7] and [7,10].
                    Collections.sort(endPointsList);

                    for (int j = 1; j < endPointsList.size(); j++) {
                        IntPair pair = new IntPair(endPointsList.get(j - 1), endPointsList.get(j));

                /* If segment doesn't come from maneuver, mark interval as public immediately */
                        if (intervals.size() > 0) {
                            for (Map.Entry<RouteToken, List<IntPair>> e : intervals.entrySet()) {

                                // The list is shared across all maneuvers for the same pair, so
                                // each request not covering the pair is appended to it.
                                List<RouteToken> private2public = publicIntervals.get(pair);
                                if (private2public == null) private2public = new ArrayList<RouteToken>();
                                boolean complies = false;
                                for (IntPair p : e.getValue()) {
                                    // Coverage is inclusive on both ends; the private interval
                                    // [2,8] covers the piece [4,7] but not [7,10].
                                    if (p.x <= pair.x && pair.y <= p.y) { /* If the interval in the private list fully covers the proposed public interval.. */
                                        complies = true;
                                        break;
                                    }
                                }
                                if (!complies) /* If it doesn't, mark the request as public. */ {
                                    private2public.add(e.getKey());
                                }
                                publicIntervals.put(pair, private2public);
                            }
                        } else {
                            // With no maneuvers every piece gets an empty list.
                            publicIntervals.put(pair, new ArrayList<RouteToken>());
                        }
                    }
                }

                // A later entry with the same request replaces the earlier one's intervals.
                intervalsByKey.put(hazeEntry.getSegment().getRequest(), publicIntervals);

            }

        }
    }


    @Override
    public final HashMap<IntPair, List<RouteToken>> groupByCategory(final RouteToken key) {
        // Returns null for a request not seen in the last accept call.
        return intervalsByKey.get(key);
    }

    /**
     * Prepare private intervals on a given maneuver.
     * At the same time, collect the end points of the intervals lying inside the base route.
     * @param list Maneuver with split and merge indices.
     * @param endPoints Collected end points.
     * @param min Base route start
     * @param max Base route end
     * @return List of private intervals.
     */
    private static List<IntPair> collectIntervals(RouteSplitMerge list, Set<Integer> endPoints,int min,int max) {

        // Split and merge arrays are paired by position, so m must be at least as long as s. A
        // pair not matching any branch below, such as one lying wholly outside the base interval,
        // adds no interval and no end point.
        List<IntPair> intervals = new ArrayList<IntPair>();
        /* We have a list of split points and merge points.
         * If split occurs inside the base interval, we must start a new interval.
         * If merge occurs inside the base interval, it marks the end.
         */

        int[] s = list.splitLocationsIdxs;
        int[] m = list.mergeLocationsIdxs;

        for (int i = 0; i < s.length; i++) {
            int a = s[i];
            int b = m[i];
            final boolean inBeginningInside = min <= a && a <= max;
            // Strict bounds: a merge exactly on min or max adds no new end point.
            final boolean inMiddleInside = min < b && b < max;
            final boolean beginningAndEndOutside = a <= min && max <= b;

            if (inBeginningInside && inMiddleInside) {
                endPoints.add(a);
                endPoints.add(b);
                intervals.add(new IntPair(a, b));
            } else if (inBeginningInside) {
                endPoints.add(a);
                intervals.add(new IntPair(a, max));
            } else if (inMiddleInside) {
                endPoints.add(b);
                intervals.add(new IntPair(min, b));
            } else if (beginningAndEndOutside) { // Haze not really from maneuver, but from the whole route.
                intervals.add(new IntPair(min, max));
            }
        }
        return intervals;
    }
}
