/*
 * Finds the route point nearest to the geographic point under a screen centre and reports its
 * on-screen pixel distance from that centre. accept needs center and camera set beforehand, walks
 * the route's tree of bounds, and keeps minDistance and nearestPoint between calls, since it never
 * resets them.
 */
package com.welrira.opengl;

import android.graphics.Point;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.opengl.api.DistanceCalculator;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.RouteConsumer;
import com.welrira.opengl.api.RouteData;

import java.util.List;

public final class NearestPointTracker implements RouteConsumer {

	private final DistanceCalculator distanceMetric;
	private final GeometryOps routeGeometry;
	public Point center;
	public Camera camera;
	public GeoLocation nearestPoint;
	public double distance = Double.NaN;
	public double minDistance = Double.MAX_VALUE;
	private GeoLocation origin;

	public NearestPointTracker(DistanceCalculator distanceMetric, GeometryOps routeGeometry) {
		this.distanceMetric = distanceMetric;
		this.routeGeometry = routeGeometry;
	}

	@Override
	public void accept(RouteData routeData) {
		// origin is the geographic point under the screen centre, and every distance below is
		// measured from it.
		origin = camera.toGeoPoint(center.x, center.y);
		findNearest(routeData);
		Point screenPosition = new Point();
		// Gives NaN when no point was found or the nearest point does not project onto the screen.
		if (nearestPoint != null && camera.projectToPoint(nearestPoint, screenPosition))
			distance = Math.hypot(screenPosition.x - center.x, screenPosition.y - center.y);
		else
			distance = Double.NaN;
	}

	private void findNearest(RouteData routeData) {
		// Inner nodes tighten minDistance with both child bounds, recurse into the start child,
		// and continue the loop with the end child only while its bounds are not farther than the
		// best distance found so far.
		while (routeData.getStart() != null || routeData.getEnd() != null) {
			Bounds startBounds = routeData.getStart().bounds;
			Bounds endBounds = routeData.getEnd().bounds;
			double distance = routeGeometry.distanceFrom(origin, startBounds);
			if (distance < minDistance) {
				minDistance = distance;
			}
			distance = routeGeometry.distanceFrom(origin, endBounds);
			if (distance < minDistance) {
				minDistance = distance;
			}
			if (routeGeometry.distanceTo(origin, startBounds) <= minDistance) {
				findNearest(routeData.getStart());
			}
			if (!(routeGeometry.distanceTo(origin, endBounds) <= minDistance)) {
				return;
			}
			routeData = routeData.getEnd();
		}
		// Leaf nodes give a point range from getCount to getOffset, and each index i is joined
		// with i + 1 to form a segment.
		int start = routeData.getCount();
		int end = routeData.getOffset();
		List<FixedPointLocation> points = routeData.getPath();
		MutablePair<GeoLocation> segment = new MutablePair<GeoLocation>();
		for (int i = start; i < end; ++i) {
			segment.first = points.get(i);
			segment.second = points.get(i + 1);
			GeoLocation pinpoint = routeGeometry.nearest(origin, segment);
			double distance = distanceMetric.measure(origin, pinpoint);
			Point point = new Point();
			// Points that do not project onto the screen are never chosen, even if they are
			// closer.
			if (camera.projectToPoint(pinpoint, point) && distance < minDistance) {
				minDistance = distance;
				nearestPoint = pinpoint;
			}
		}
	}

}
