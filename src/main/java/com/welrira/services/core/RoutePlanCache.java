/*
 * Caches travel time and length for routes from the device's last known location to favorite
 * locations, and starts at most one route request at a time. requestRoute reuses a fresh cached
 * result near the device, joins a request already queued or running for the same key, or queues a
 * new RouteRequestJob. dispatchPending starts queued jobs in insertion order and, when one
 * finishes, stores its result and starts the next. pendingRequests holds waiting requests,
 * pendingEntry the running one, and timedResults finished ones; results older than five minutes
 * are purged on the next lookup.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.SystemClock;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.RouteRequestJob;
import com.welrira.model.planner.PlannerModel;
import com.welrira.net.protocol.errors.RouteInfoResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.LiveJobListener;
import com.welrira.ui.utils.jobdialogs.LiveListenerGroup;
import com.welrira.ui.workflow.util.MultiRouteSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Note that this class is not thread-safe
public final class RoutePlanCache {
    /**
     * Returned when no request is made; its values match a TimedResult built without route info.
     */
    public static final PlanResult EMPTY_RESULT = new PlanResult() {
        @Override
        public final long getTime() {
            return -1;
        }

        @Override
        public final Float getAccuracy() {
            return null;
        }

        @Override
        public final boolean isExact() {
            return false;
        }
    };
    private final Map<PlanKey, PendingRequest> pendingRequests = new LinkedHashMap<PlanKey, PendingRequest>();
    private final Map<PlanKey, TimedResult> timedResults = new HashMap<PlanKey, TimedResult>();
    /**
     * Entry for the running request. It has already left pendingRequests, so lookups check it
     * separately, and while it is set new requests only queue.
     */
    private Map.Entry<PlanKey, PendingRequest> pendingEntry;

    RoutePlanCache() {}

    /**
     * Returns a cached PlanResult when one can be reused, null when the answer will arrive through
     * callback, and EMPTY_RESULT when there is no location info or no job is queued or started.
     */
    public final PlanResult requestRoute(Context context, FavoriteLocation favLoc, boolean reversed, int profileId, ServiceHost host, LiveJobListener<RouteInfoResponse, RouteRequestJob> callback) {
        final Waypoint pointForm = favLoc.location;
        FixedPointLocation newRegion = FixedPointLocation.fromLocation(pointForm.getLocation());
        PlanKey planKey = new PlanKey(newRegion, reversed, profileId);

        PendingRequest pendingRequest = pendingRequests.get(planKey);
        if (pendingRequest == null && pendingEntry != null) {
            if (planKey.equals(pendingEntry.getKey())) {
                pendingRequest = pendingEntry.getValue();
            }
        }

        if (pendingRequest != null) { // a request for this key is already waiting or running
            pendingRequest.callbacks.addListener(callback);
        } else {
            LocationInfo locationInfo = host.getLocationSource().getLastInfo();
            if (locationInfo != null) {
                FixedPointLocation clientLoc = locationInfo.location;

                // delete outdated entries
                for (Iterator<TimedResult> it = timedResults.values().iterator(); it.hasNext(); ) {
                    TimedResult timedResult = it.next();
                    // Results expire 5 * 60 * 1000 = 300000 ms after creation, measured on the
                    // elapsed-realtime clock.
                    if (SystemClock.elapsedRealtime() > timedResult.createdAt + 5 * 60 * 1000) {
                        it.remove();
                    }
                }

                TimedResult result = timedResults.get(planKey);
                if (result == null) {
                    // Falls back to a result stored for the opposite direction flag of the same
                    // region and profile.
                    result = timedResults.get(new PlanKey(newRegion, !reversed, profileId));
                }

                // A forward request reuses only non-exact results, while a reversed request reuses
                // either kind. Either way, reuse needs the device to be within 0.2, by
                // distanceApproximated, of the location the result was computed from.
                if (result != null && (reversed || !result.exact)) {
                    if (FPSphericalProjection.distanceApproximated(clientLoc, result.route) < 0.2) { // previously computed route is still valid
                        return result;
                    }
                }

                MultiRouteSettings routeSettings = new MultiRouteSettings(context);
                routeSettings.setSuggestAlternatives(false);
                // The route runs from the device's position to the favorite's waypoint, with
                // alternatives turned off.
                RouteBuilder builder = PlannerModel.createRouteRequest(new PointArray(new Waypoint[]{new Waypoint(new Position(clientLoc)), pointForm}), host.getPrimaryModel().getRemoteData().storage.getRouteTypes(), routeSettings);
                if (builder.hasIndexInRange()) {
                    RouteRequestJob job = new RouteRequestJob(builder.build(), false, reversed, profileId);
                    PendingRequest previousRequest = pendingRequests.put(planKey, new PendingRequest(clientLoc, job, callback));
                    // A previous value would mean two waiting requests for one key, which is
                    // rejected with IllegalStateException.
                    if (previousRequest != null) {
                        throw new IllegalStateException();
                    }
                }

                // With a job queued, null is returned if another job is already running, since its
                // completion dispatches the queue, or if dispatchPending starts one now; otherwise
                // EMPTY_RESULT.
                if (builder.hasIndexInRange() && (pendingEntry != null || dispatchPending(host.getViewUtils()))) {
                    return null;
                }
            }

            return EMPTY_RESULT;
        }
        return null;
    }

    /**
     * Takes queued entries in insertion order, removing each. Entries whose listener group is no
     * longer live are dropped, as are those the executor refuses. Returns true once a job has
     * started and become pendingEntry.
     */
    private boolean dispatchPending(final JobExecutor executor) {
        for (Iterator<Map.Entry<PlanKey, PendingRequest>> it = pendingRequests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PlanKey, PendingRequest> entry = it.next();

            PendingRequest value = entry.getValue();
            final LiveJobListener<RouteInfoResponse, RouteRequestJob> listener = value.callbacks;
            it.remove();

            if (listener.isLive()) {
                JobListener<RouteInfoResponse, RouteRequestJob> wrapper = new JobListener<RouteInfoResponse, RouteRequestJob>() {
                    private void complete(RouteInfo routeInfo, boolean exact) {
                        // Stores the result under the running key, drops any reversed-direction
                        // result for the same region and profile, then clears pendingEntry before
                        // dispatching the next queued job.
                        PlanKey key = pendingEntry.getKey();
                        timedResults.remove(new PlanKey(key.region, true, key.type));
                        timedResults.put(key, new TimedResult(routeInfo, pendingEntry.getValue().route, exact));
                        pendingEntry = null;
                        dispatchPending(executor);
                    }

                    @Override
                    public final void onSuccess(RouteRequestJob job) {
                        // Success without a response caches an entry without route info, so time
                        // is -1 and accuracy null.
                        complete(null, false);
                        listener.onSuccess(job);
                    }

                    @Override
                    public final void onResult(RouteRequestJob job, RouteInfoResponse response) {
                        complete(response.getFirstItem(), false);
                        listener.onResult(job, response);
                    }

                    @Override
                    public final void onFailure(RouteRequestJob job, JobException e) {
                        // A RemoteServiceException whose detail has errno 62 is cached as exact,
                        // which forward requests then do not reuse; other failures are cached as
                        // non-exact with no route info.
                        boolean exact = e instanceof RemoteServiceException && ((RemoteServiceException) e).detail != null && ((RemoteServiceException) e).detail.getErrno() == 62;
                        complete(null, exact);
                        listener.onFailure(job, e);
                    }
                };
                if (executor.execute(wrapper, value.job)) {
                    pendingEntry = entry;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops queued requests for a profile; a running request and cached results for it are kept.
     */
    public final void removeByProfile(int profile){
        for (Iterator<PlanKey> it = pendingRequests.keySet().iterator(); it.hasNext(); ) {
            final PlanKey key = it.next();
            if(key.type == profile){
                it.remove();
            }
        }
    }

    public interface PlanResult {
        long getTime();

        Float getAccuracy();

        boolean isExact();
    }

    /**
     * Identifies a plan by region, direction flag and profile id; the region must not be null.
     */
    private static final class PlanKey {
        final FixedPointLocation region;
        private final boolean reversed;
        final int type;

        PlanKey(FixedPointLocation region, boolean reversed, int type) {
            if (region == null)
                throw new NullPointerException();

            this.region = region;
            this.reversed = reversed;
            this.type = type;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                PlanKey n = (PlanKey) o;
                return reversed == n.reversed && type == n.type && region.equals(n.region);
            }
        }

        @Override
        public final int hashCode() {
            // Hash is (regionHash * 31 + (reversed ? 1 : 0)) * 31 + type; for region hash 2,
            // reversed true and type 5 that gives (62 + 1) * 31 + 5 = 1958.
            int region0 = region.hashCode();
            int reversed0 = (reversed ? 1 : 0) + region0 * 31;
            return reversed0 * 31 + type;
        }
    }

    private static final class PendingRequest {
        final GeoLocation route;
        final RouteRequestJob job;
        final LiveListenerGroup<RouteInfoResponse, RouteRequestJob> callbacks;

        /**
         * Waiting request: the device location it was made from, its job and every listener that
         * joined it.
         */
        PendingRequest(GeoLocation route, RouteRequestJob job, LiveJobListener<RouteInfoResponse, RouteRequestJob> firstCallback) {
            this.route = route;
            this.job = job;
            callbacks = new LiveListenerGroup();
            callbacks.addListener(firstCallback);
        }
    }

    private static final class TimedResult implements PlanResult {
        final GeoLocation route;
        final boolean exact;
        final long createdAt;
        private final long time;
        private final Float accuracy;

        TimedResult(RouteInfo routeInfo, GeoLocation route, boolean exact) {
            // Without route info, time is -1 and accuracy null; otherwise they are travelTime and
            // length.
            time = routeInfo != null ? routeInfo.travelTime : -1;
            accuracy = routeInfo != null ? routeInfo.length : null;
            createdAt = SystemClock.elapsedRealtime();
            this.route = route;
            this.exact = exact;
        }

        @Override
        public final long getTime() {
            return time;
        }

        @Override
        public final Float getAccuracy() {
            return accuracy;
        }

        @Override
        public final boolean isExact() {
            return exact;
        }
    }
}
