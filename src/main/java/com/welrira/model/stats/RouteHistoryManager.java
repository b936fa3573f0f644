/*
 * Turns each route request it is notified of into a history record, and exposes the stored history
 * as a list of resolved places. onRouteChanged derives the departure and the destination, adds
 * them to the HistoryStore and calls notifyChanged. The clear, remove and load methods likewise
 * change the store and then notify, and currentState hands the store to RouteStore as its
 * PropertyBagProvider. The static helper and the nested WeekDay, RouteVisit and RouteScore types
 * compute time-of-day, weekday and distance-based numbers for scoring a place from its visits.
 */
package com.welrira.model.stats;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.PlaceResolver;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.RouteStore;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.navigation.RouteListener;
import com.welrira.utils.FixedArrayCollection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RouteHistoryManager extends RouteStore implements RouteListener {

    public final HistoryStore history;

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = RouteHistoryManager.class.getSimpleName();

    public RouteHistoryManager(StoreListener listener, PropertyBag bag) {
        super(listener);
        history = new HistoryStore(bag);
    }

    @Override
    protected final PropertyBag.PropertyBagProvider currentState() {
        return history;
    }

    @Override
    public final void onRouteChanged(RouteRequest route) {
        if (route != null) {
            final ClientEventLogger log = ClientEventLogger.getInstance();
            log.log(LogCategory.SMART_POINTS, "Manager", "Trying to store point from declaration");
            final FixedArrayCollection waypoints = route.routePoints;
            final int waypointCount = waypoints.items.length;
            final FixedPointLocation departureLocation;
            // With a user location index set, the departure is the last reported user location;
            // otherwise it is the first waypoint, but only when there are at least two waypoints,
            // so a one-waypoint route without a user location stores nothing.
            if (route.userLocationIndex != null) {
                final LocationInfo info = route.userLocation.getLast();
                departureLocation = info != null ? info.location : null;
            } else {
                departureLocation = waypointCount > 1 ? FixedPointLocation.fromLocation(((Waypoint)waypoints.items[0]).getLocation()) : null;
            }
            if (departureLocation != null && waypointCount > 0) {
                // The last waypoint is the destination; a null one stores nothing.
                Waypoint pointOfInterest = (Waypoint)waypoints.items[waypointCount - 1];
                if (pointOfInterest != null) {
                    // A missing start date falls back to the current time.
                    final Date day = route.startDate != null ? route.startDate : new Date();
                    this.history.add(departureLocation, pointOfInterest, day);
                    notifyChanged();
                    log.log(LogCategory.SMART_POINTS, "Manager", "Point stored %s, %s, %s", departureLocation, pointOfInterest, day);
                }
            }
        }
    }

    /**
     * Fractional hours since midnight; for example, 13:30:36.000 gives 13 + (30 + 36/60)/60 =
     * 13.51.
     */
    public static float hoursOfDay(Calendar day) {
        return (float) (day.get(Calendar.HOUR_OF_DAY) + (day.get(Calendar.MINUTE) + (day.get(Calendar.SECOND) + day.get(Calendar.MILLISECOND) / 1000.0) / 60.0) / 60.0);
    }

    /**
     * Resolves each distinct stored destination to a place, keeping first-seen order and dropping
     * places that compare equal, so two destinations resolving to the same place appear once.
     */
    final public List<FavoriteLocation> listRoutes(PlaceResolver resolver) {
        List<Waypoint> destinationList = this.history.getRoute().getDestinationList();
        List<FavoriteLocation> result = new ArrayList<FavoriteLocation>(destinationList.size());
        for (Waypoint waypoint : destinationList) {
            final FavoriteLocation place = resolver.findPlace(waypoint);
            if (!result.contains(place))
                result.add(place);
        }

        return result;
    }

    final public void clearHistory() {
        // Clears the entries and bumps the hash revision.
        this.history.getLocation();
        notifyChanged();
    }

    final public void removeRoute(FavoriteLocation route) {
        this.history.removeRoute(route.location);
        notifyChanged();
    }

    final public void loadHistory(RouteDestinations route) {
        this.history.load(route);
        notifyChanged();
    }

    /**
     * The hash is set first because load does not touch it, so the given hash survives the reload.
     */
    final public void loadHistoryAndHash(RouteDestinations route, ContentHash hash) {
        this.history.setHash(hash);
        loadHistory(route);
    }

    /**
     * Only Sunday and Saturday are singled out; every other day is WORK_DAY.
     */
    public static enum WeekDay {
        SUNDAY, SATURDAY, WORK_DAY;

        public static WeekDay fromCalendar(Calendar day) {
            switch (day.get(Calendar.DAY_OF_WEEK)) {
                // Calendar numbers Sunday as 1 and Saturday as 7.
                case 1:
                    return SUNDAY;
                case 7:
                    return SATURDAY;
            }

            return WORK_DAY;
        }
    }

    public static final class RouteVisit {
        final float hour;
        final float weight;
        final GeoLocation location;
        final WeekDay weekDay;

        public RouteVisit(float hour, float weight, GeoLocation location, WeekDay weekDay) {
            this.hour = hour;
            this.weight = weight;
            this.location = location;
            this.weekDay = weekDay;
        }
    }

    /**
     * Scoring record for one place; score is assigned by callers and drives ordering.
     */
    public static final class RouteScore implements Comparable {

        private static double distance(GeoLocation a, GeoLocation b) {
            return FPSphericalProjection.distanceApproximated(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }

        public final FavoriteLocation route;
        public final List<RouteVisit> visits;

        public double score;

        public RouteScore(FavoriteLocation route) {
            this.route = route;
            this.visits = new ArrayList<RouteVisit>();
        }

        /**
         * Compares the other score to this one, so sorting puts the highest score first.
         */
        @Override
        public final int compareTo(Object object) {
            return Double.compare(((RouteScore) object).score, score);
        }

        /**
         * Averages the distance from location over the visits within 1.0 of it and takes 1 minus
         * that average, then subtracts 2 minus the distance to the place itself when that distance
         * is under 2. Example: matched distances 0.2 and 0.6 give 0.6; with the place 0.5 away the
         * penalty is 1.5, so the result is -0.9. A null location gives 0.
         */
        public final double getScore(GeoLocation location) {
            if (location == null)
                return 0.0;

            int matchedVisits = 0;
            double sum = 0.0;
            for (RouteVisit visit : visits) {
                final double distance = distance(location, visit.location);
                if (distance <= 1.0) {
                    matchedVisits++;
                    sum += distance;
                }
            }

            return (matchedVisits > 0
                    ? 1.0 - sum / matchedVisits
                    : 0.0)
                    - Math.max(0.0, 2.0 - distance(location, route.location.getLocation()));
        }

        /**
         * Uses the smallest visit hour h in 1.5 - 0.5 ln h, so h = 1 gives 1.5 and a larger h
         * lowers it; h = 0 gives positive infinity, and no visits gives 0.
         */
        public final double getRecency() {
            Double bestHour = Double.POSITIVE_INFINITY;
            for (RouteVisit visit : visits) {
                bestHour = Math.min(visit.hour, bestHour);
            }
            if (Double.isInfinite(bestHour))
                return 0.0;
            else
                return 1.5 + -0.5 * Math.log(bestHour);
        }

        /**
         * Maps the mean weight m to 2 - 2/(1 + e^(-2m)): m = 0 gives 1, a large m falls toward 0
         * and a negative m rises toward 2. With no visits the mean is 0/0 and the result is NaN.
         */
        public final double getFrequency() {
            double sum = 0.0;
            for (RouteVisit visit : visits) {
                sum += visit.weight;
            }

            return 2.0 - 2.0 / (1.0 + Math.exp(-2.0 * sum / visits.size()));
        }

        /**
         * Fraction of visits on weekDay; for example, 3 of 4 gives 0.75, and no visits gives NaN.
         */
        final public double getWeekDayShare(WeekDay weekDay) {
            int hits = 0;
            for (RouteVisit visit : visits) {
                if (weekDay == visit.weekDay)
                    hits++;
            }

            return hits / (double) visits.size() * 1.0;
        }

        public final int getVisitCount() {
            return this.visits.size();
        }

    }
}
