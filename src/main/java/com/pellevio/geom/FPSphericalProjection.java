/*
 * Approximates distances, bearings and bounding boxes on a flat local projection where a degree of
 * latitude has a fixed length and a degree of longitude is scaled by latitude. The GeoLocation
 * overloads unpack coordinates and delegate to the double versions, and points are returned as
 * CoordinatePoint values.
 */
package com.pellevio.geom;

import com.welrira.MathUtils;
import com.welrira.datamodel.CoordinatePoint;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.geo.Degrees;

public class FPSphericalProjection extends Degrees {

	public static double distanceApproximated(double lat1, double lon1,
			double lat2, double lon2) {
		// Equirectangular estimate in km: the longitude difference is scaled by the cosine of the
		// first latitude (57.3 approximates degrees per radian), and the degree hypotenuse is
		// multiplied by 111.251, so a pure 1-degree latitude step gives 111.251.
		return 111.251 * Math.hypot(lat2 - lat1, (lon2 - lon1)
				* Math.cos(lat1 / 57.3));
	}

	public static double distanceApproximated(GeoLocation p1, GeoLocation p2) {
		return distanceApproximated(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
	}

	public static double getRotationAngle(GeoLocation p1, GeoLocation p2) {
		// Arguments are reordered to longitude first to match the overload below.
		return getRotationAngle(p1.getLongitude(), p1.getLatitude(), p2.getLongitude(), p2.getLatitude());
	}

	public static double getRotationAngle(double lon1, double lat1, double lon2,
			double lat2) {
		return MathUtils.angleOf((lon2 - lon1) * longitudeDegreeLength(lat1),
				(lat2 - lat1) * latitudeDegreeLength());
	}

	public static GeoLocation moveAlong(GeoLocation p,
			double angleInRadians, double distance) {
		double a = Math.PI / 2 - angleInRadians;
		return new CoordinatePoint(p.getLatitude()
				+ Math.sin(a) / (latitudeDegreeLength() * distance), p.getLongitude()
				+ Math.cos(a) / (longitudeDegreeLength(p.getLatitude()) * distance));
	}

	public static PointPair getBoundingBox(
			GeoLocation p, float radiusInKm) {
		// The half-sizes are the radius divided by the inherited per-degree lengths, using the
		// centre latitude for the longitude scale.
		double deltaLon = radiusInKm / longitudeDegreeLength(p.getLatitude());
		double deltaLat = radiusInKm / latitudeDegreeLength();
		return new PointPair(
				new CoordinatePoint(p.getLatitude() - deltaLat, p.getLongitude() - deltaLon),
				new CoordinatePoint(p.getLatitude() + deltaLat, p.getLongitude() + deltaLon));
	}

	public static PointPair getBoundingBox(GeoLocation p,
			double width, double height) {
		// Width and height are halved and used directly as degree offsets, with no kilometre
		// conversion.
		double deltaLon = width / 2;
		double deltaLat = height / 2;
		return new PointPair(
				new CoordinatePoint(p.getLatitude() - deltaLat, p.getLongitude() - deltaLon),
				new CoordinatePoint(p.getLatitude() + deltaLat, p.getLongitude() + deltaLon));
	}

}
