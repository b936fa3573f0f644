/*
 * Snaps a location to the route stretch between the previous and the current waypoint.
 * createResult collects candidate segment indices through a per-thread collector, groups them into
 * ranges and runs snapToSegment on each range. snapToSegment projects the location onto each
 * segment in a local planar frame, adds a heading penalty, and derives quality, direction and the
 * wrong-direction flag from the best segment.
 */
package com.welrira.ui.location.snapping;

import android.util.Pair;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.geo.Degrees;
import com.welrira.MathUtils;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.opengl.DistanceCalculator;
import com.welrira.opengl.GeometricalCalculationsUtils;
import com.welrira.opengl.SegmentIndexCollector;
import com.welrira.opengl.SphericalDistance;
import com.welrira.opengl.Vector2Ops;
import com.welrira.services.navigation.RouteDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Snapper implements SnapResultFactory {
	
	/**
	 * Scaled by 1000 so that latitude offsets share units with the longitude scale and with the 50
	 * and 60 constants.
	 */
	private static final double kmLatitudeScale = 1000.0 * Degrees.latitudeDegreeLength();

	@Override
	public final SnapResult createResult(RouteDefinition rd, LocationInfo last) {		
		// NaN when the course is unknown; this later turns off the heading penalty and the
		// direction check.
		final float heading = last.course != null ? (float) Math.toRadians(last.course)  : Float.NaN;
		final FixedPointLocation location = last.location;
		double bestSnapDistance = 300; //here lies the magic distance 300 metres
		// The window runs from the previous waypoint's index to the current one's and is capped at
		// the point count, so currentWaypointIndex must be at least 1; indices {0, 40, 90} with
		// current index 2 give 40 to 90.
		final int first = rd.waypointIndices[rd.currentWaypointIndex - 1];
		final int last1 = Math.min(rd.waypointIndices[rd.currentWaypointIndex], rd.definition.routePoints.size());
		// The thread's collector is reused, so each input is set and the indices are cleared
		// first; the later get() calls return this same instance.
		SegmentIndexCollector collector = calculators.get();
		collector.point = location;
		collector.distance = bestSnapDistance;
		collector.startIndex = first;
		collector.endIndex = last1;
		collector.indices.clear();
		rd.geometry.renderer.accept(calculators.get());
		SegmentIndexCollector spatialSegmentIndexCollector = calculators.get();
		List<Integer> sortedSegmentIndices = new ArrayList(spatialSegmentIndexCollector.indices);
		Collections.sort(sortedSegmentIndices);
		List<Pair<Integer, Integer>> segmentRanges = spatialSegmentIndexCollector.findRanges(sortedSegmentIndices);
		SnapResult bestResult = null;
		if (segmentRanges.isEmpty()) {
			bestResult = new SnapResult(null, 0.0f, 0.0f, null, 0, false, Double.MAX_VALUE);
		} else {
			// The first range's result is kept even if it failed; a later result replaces it only
			// when it succeeded with strictly higher quality.
			for (final Pair<Integer, Integer> r : segmentRanges) {
				SnapResult snapResult = snapToSegment(location, heading, rd, r.first, r.second);
				if (bestResult != null && snapResult.snappingSucceeded && snapResult.snapQuality > bestResult.snapQuality) {
					bestResult = snapResult;
				} else if (bestResult == null) {
					bestResult = snapResult;
				}
			}
		}
		return bestResult;
	}

	/**
	 * One collector per thread, created on first use, so threads never share its mutable fields.
	 */
	private final ThreadLocal<SegmentIndexCollector> calculators = new ThreadLocal<SegmentIndexCollector>() {
	
		@Override
		protected final SegmentIndexCollector initialValue() {		
			return new SegmentIndexCollector(new GeometricalCalculationsUtils(new Vector2Ops(), new DistanceCalculator(), new SphericalDistance()));
		}
	
	};

	private static SnapResult snapToSegment(GeoLocation location, float heading, RouteDefinition route, int start, int end) {
		// heading cosine of the best segment so far
		double bestHeadingCosine = Double.NaN;
		double minOrthogonalDistance = Double.POSITIVE_INFINITY;
		int index = -1;
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		double bestLatitude = latitude;
		double bestLongitude = longitude;
		float direction = heading;
		double dPerp = Double.POSITIVE_INFINITY;
		double outerHeadingAngle = Double.NaN;
		double kmLongitudeScale = 1000.0 * Degrees.longitudeDegreeLength(latitude);
		PackedLandmarks hpl = route.definition.routePoints;
		GeoLocation l = hpl.landmarks[start];
		// The location is the origin of the local frame, so each segment's nearest point is the
		// projection of the origin onto it.
		double lastLocationDx = (l.getLongitude() - longitude) * kmLongitudeScale;
		double lastLocationDy = (l.getLatitude() - latitude) * kmLatitudeScale;
		for (int i = start; i < end; ++i) {
			GeoLocation bl = hpl.landmarks[i + 1];
			double dxe = (bl.getLongitude() - longitude) * kmLongitudeScale;
			double dye = (bl.getLatitude() - latitude) * kmLatitudeScale;
			double pdx = dxe - lastLocationDx;
			double pdy = dye - lastLocationDy;
			double dot = lastLocationDx * pdx + lastLocationDy * pdy;
			final double segmentLen = pdx * pdx + pdy * pdy;
			double dx;
			double dy;
			if (!(pdx == 0.0 && pdy == 0.0)) {
				// -dot/segmentLen is the projection parameter; s clamps it at 0 from below, and
				// dividing by max(segmentLen, s) caps it at 1. For A=(-10,0) and B=(10,0), dot is
				// -200, s is 200 and the length is 400, giving 0.5 and the point (0,0).
				double s = Math.max(-dot, 0.0);
				double maxLen = Math.max(segmentLen, s);
				dx = lastLocationDx + pdx * s / maxLen;
				dy = lastLocationDy + s * pdy / maxLen;
			} else {
				dx = lastLocationDx;
				dy = lastLocationDy;
			}
			double d = Math.hypot(dx, dy);
			double outerHeadingAngleLocal = MathUtils.angleOf(pdx, pdy);
			minOrthogonalDistance = Math.min(minOrthogonalDistance, d);
			double snapQuality_cosin = 1.0;
			if (!Float.isNaN(heading)) {
				snapQuality_cosin = Math.cos(heading - outerHeadingAngleLocal);
				// The penalty is |sin| of the angle gap within 90 degrees and (3 - cos 2gap)/4
				// beyond it, so travel along the segment costs 0, across it 50, and against it 25.
				double mput = Math.abs(snapQuality_cosin < 0.0 ? (3.0 - Math.cos((heading - outerHeadingAngleLocal) * 2.0)) / 4.0 : Math.sin(heading - outerHeadingAngleLocal));
				double sc = 50 * mput;
				d += sc;
			}
			if (d <= dPerp) {
				outerHeadingAngle = outerHeadingAngleLocal;
				bestLatitude = dy / kmLatitudeScale + latitude;
				bestLongitude = dx / kmLongitudeScale + longitude;
				bestHeadingCosine = snapQuality_cosin;
				dPerp = d;
				index = i;				
			}
			lastLocationDy = dye;
			lastLocationDx = dxe;
		}
		// dPerp / 60 is the interpolation factor from 1 toward 0, and the result is clamped into
		// [0,1].
		final double bestQuality = MathUtils.clamp(MathUtils.lerp(1.0, 0.0, dPerp / 60.0), 0.0, 1.0);
		final double snappedDistance = dPerp;
		// This is judged on the penalised distance: 20 away and perpendicular gives 70, which is
		// too far, while reversed gives 45.
		final boolean tooFarFromRoute = snappedDistance > 60.0;
		// A cosine of -0.85 or less means the heading is about 148 degrees or more off the
		// segment; with no heading the cosine stays at 1.
		final boolean wrongRouteDirection = !Double.isNaN(bestHeadingCosine) && bestHeadingCosine <= -0.85f;
		GeoLocation snappedPosition = null;
		float snapQuality = 0f;
		int routeIndex = 0;
		RouteDefinition snappedRoute = null;
		if (!tooFarFromRoute) {
			snappedPosition = new FixedPointLocation(bestLatitude, bestLongitude);
			snapQuality = (float) bestQuality;
			routeIndex = index;
			snappedRoute = route;
			direction = (float) outerHeadingAngle;
		}
		// Failed and wrong-way results report the raw heading, but a wrong-way result within range
		// keeps its snapped position.
		if (tooFarFromRoute || wrongRouteDirection) {
			snapQuality = (float) bestQuality;
			direction = heading;
		}
		return new SnapResult(snappedPosition, snapQuality, direction, snappedRoute, routeIndex, wrongRouteDirection, minOrthogonalDistance);
	}

}
