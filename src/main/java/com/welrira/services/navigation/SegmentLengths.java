/*
 * Precomputes the approximate length of each segment between consecutive route points, so later
 * lookups by segment index are just array reads.
 */
package com.welrira.services.navigation;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.RouteDefinition;

final class SegmentLengths {
	private final float[] segmentLengths;

	SegmentLengths(RouteDefinition data) {
		PackedLandmarks landmarks = data.routePoints;
		int pointCount = landmarks.landmarks.length;
		// One length per pair of neighbouring points, so 4 points give 3 lengths and a single
		// point gives an empty array. The array size needs at least one point.
		this.segmentLengths = new float[pointCount - 1];
		if(pointCount > 1) {
			GeoLocation firstPoint = landmarks.landmarks[0];
			double lastPointLat = firstPoint.getLatitude();
			double lastPointLon = firstPoint.getLongitude();
			for(int i = 1; i < pointCount; ++i) {
				GeoLocation currentPoint = landmarks.landmarks[i];
				double currentLat = currentPoint.getLatitude();
				double currentLon = currentPoint.getLongitude();
				// Each length is measured from the previous point to this one and stored at index
				// i - 1.
				this.segmentLengths[i - 1] = (float)FPSphericalProjection.distanceApproximated(lastPointLat, lastPointLon, currentLat, currentLon);
				lastPointLat = currentLat;
				lastPointLon = currentLon;
			}
		}

	}

	final float getSegmentLength(int i) {
		// An index at or past the end returns 0 instead of throwing; with 4 points, index 3 gives
		// 0.
		return i >= this.segmentLengths.length?0.0F:this.segmentLengths[i];
	}
}
