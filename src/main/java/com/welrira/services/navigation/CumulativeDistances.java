/*
 * Precomputes, for each route landmark, the approximate distance left to the route's last point.
 * It fills the table in one backward pass, so each entry is one segment plus the entry after it.
 */
package com.welrira.services.navigation;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.RouteDefinition;

final class CumulativeDistances {
	
	private final float distances[];
	
	CumulativeDistances(final RouteDefinition rd) {
		final PackedLandmarks pl = rd.routePoints;
		final float distances[] = new float[pl.landmarks.length];
		this.distances = distances;
		
		int idx = distances.length;
		if (idx > 0) {
			
			final GeoLocation last = pl.landmarks[idx - 1];
			double lastLat = last.getLatitude();
			double lastLon = last.getLongitude();
			
			// each entry holds the distance from its point to the end of the route
			for (idx -= 2; idx >= 0; --idx) {
				final GeoLocation nextLast = pl.landmarks[idx];
				final double nextLastLat = nextLast.getLatitude();
				final double nextLastLon = nextLast.getLongitude();

				// Example: segment lengths 2 then 3 give [5, 3, 0]. Entry 1 is 3 plus 0, and entry
				// 0 is 2 plus 3.
				distances[idx] = (float)(FPSphericalProjection.distanceApproximated(lastLat, lastLon, nextLastLat, nextLastLon) + 
					distances[idx + 1]);
				
				lastLat = nextLastLat;
				lastLon = nextLastLon;
			}
		}
	}
	
	final float distanceAt(int index) {
		// Indices at or past the end read as 0, the same value the last point holds; a negative
		// index still throws.
		return index >= distances.length ? 0f : distances[index]; 
	}
}
