/*
 * Fetches car parks near a route's destination through BaseRequester's keyed cache and job
 * handling. request turns the route's last waypoint and route token into a CarParksKey. A forced
 * update calls refresh; otherwise, parkings already in the route definition seed the cache with a
 * filled CarParksTask. CarParksTask supplies createJob, which runs a NearbyCarParksJob for the
 * key, and processResult, which wraps the ParkingResponse as NearbyCarParks.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NearbyCarParksJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.ParkingResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.TripTimeInfo;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.GeoUtils;

public final class NearbyCarParksRequester extends
		BaseRequester<NearbyCarParks, NearbyCarParksRequester.CarParksKey, ParkingResponse, NearbyCarParksJob> {
	/**
	 * Request key: equality uses the destination point and route token, not the whole
	 * FavoriteLocation, so equal points share a cache entry.
	 */
	public static final class CarParksKey {
		final FavoriteLocation request;
		final RouteToken routeToken;

		public CarParksKey(final FavoriteLocation request, final RouteToken routeToken) {
			// A null location is refused here because getKeyData, used by hashCode and equals,
			// dereferences it.
			if (request == null) {
				throw new NullPointerException();
			}
			this.request = request;
			this.routeToken = routeToken;
		}

        /**
         * Built anew on every hashCode and equals call from the location's point.
         */
        private FixedPointLocation getKeyData() {
            return FixedPointLocation.fromLocation(this.request.location.getLocation());
        }

		@Override
		public final int hashCode() {
			// Hash combines the point and route token with the usual multiply-by-31 scheme, matching
			// the fields equals compares.
			final int prime = 31;
			int result = 1;
			result = prime * result + getKeyData().hashCode();
			// A null route token contributes 0 to the hash.
			result = prime * result + (this.routeToken != null ? this.routeToken.hashCode() : 0);
			return result;
		}

		@Override
		public final boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (obj instanceof CarParksKey) {
				final CarParksKey other = (CarParksKey) obj;
				if (!getKeyData().equals(other.getKeyData())) {
					return false;
				}
				return GeoUtils.equalsNullSafe(this.routeToken, other.routeToken);
			} else {
				return false;
			}
		}
	}

	public interface CarParksListener extends BaseRequester.DataListener<NearbyCarParks> {

	}

	private final String tag = this.getClass().getSimpleName();

	public NearbyCarParksRequester(final Context context, final JobExecutor executor) {
		super(context, executor, 32);
	}

	@Override
	protected final BaseRequester<NearbyCarParks, CarParksKey, ParkingResponse, NearbyCarParksJob>.RequestState createState() {
		return new CarParksTask();
	}

	private final class CarParksTask extends BaseRequester<NearbyCarParks, CarParksKey, ParkingResponse, NearbyCarParksJob>.RequestState {
		private NearbyCarParks result;

		CarParksTask() {
		}

		/**
		 * Pre-filled state for routes that already carry parkings, so getResult has a value from
		 * the start.
		 */
		CarParksTask(final TripTimeInfo[] parkings, final FavoriteLocation destination) {
			result = new NearbyCarParks(context, destination, parkings);
		}

		@Override
		protected final Object getResult() {
			return result;
		}

		@Override
		protected final CancelableJob createJob(final Object request) {
			final CarParksKey key = (CarParksKey) request;
			// The request object is the CarParksKey passed to request(key, listener); its location
			// and token are handed to the job.
			return new NearbyCarParksJob(key.request, key.routeToken);
		}

		@Override
		protected final Object processResult(final CancelableJob job, final Object response) {
			final NearbyCarParksJob objectJob = (NearbyCarParksJob) job;
			final ParkingResponse parkingResponse = (ParkingResponse) response;
			// Builds the result from the job's payload plus the response's parkings, and keeps it
			// for later getResult calls.
			result = new NearbyCarParks(context, objectJob.payload, parkingResponse.getParkings());
			return result;
		}
	}

	public final boolean request(final RouteDefinition route, final BaseRequester.DataListener<NearbyCarParks> listener) {
		return this.request(route, listener, false);
	}

	public final boolean request(final RouteDefinition route, final BaseRequester.DataListener<NearbyCarParks> listener,
			final boolean forceUpdate) {
		DebugLog.isEnabled();

		// The destination is the last route point; a route with no points would give index -1.
		final int destinationIndex = route.meta.routePoints.size() - 1;
		final Waypoint destination = route.meta.routePoints.items[destinationIndex];

		final FavoriteLocation location = new FavoriteLocation(destination);
		final RouteToken routeToken = route.definition.routeToken;

		final CarParksKey key = new CarParksKey(location, routeToken);
		if (forceUpdate) {
			// forceUpdate goes through refresh and ignores any parkings the route definition
			// carries.
			refresh(key);
		} else if (!this.cache.containsKey(key) && route.definition.parkings != null) {
			this.cache.put(key, new CarParksTask(route.definition.parkings, location));
		}

		return this.request(key, listener);
	}
}
