/*
 * Builds fixed-point locations by interpolation or from bounds and tests bounds membership,
 * treating getMinY..getMinX as the latitude range and getMaxY..getMaxX as the longitude range.
 */
package com.welrira.geo;

import com.welrira.MathUtils;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;

public final class GeoPoints {

	private static GeoLocation makePoint(double latitude, double longitude) {
		return new FixedPointLocation(latitude, longitude);
	}

    public static GeoLocation interpolate(GeoLocation from, GeoLocation to, double fraction) {
		return makePoint(MathUtils.lerp(from.getLatitude(), to.getLatitude(), fraction),
				MathUtils.lerp(from.getLongitude(), to.getLongitude(), fraction)
		);
	}

	/**
	 * Each coordinate is lerp at fraction 0.5 over the same pair that contains uses as that axis's
	 * range.
	 */
	public static GeoLocation centerOf(Bounds bounds) {
		return makePoint(MathUtils.lerp(bounds.getMinY(), bounds.getMinX(), 0.5),
				MathUtils.lerp(bounds.getMaxY(), bounds.getMaxX(), 0.5)
		);
	}

	public static boolean contains(Bounds bounds, GeoLocation point) {
		final double lat = point.getLatitude();
		// Both ends are inclusive, so a point exactly on an edge counts as inside.
		if (bounds.getMinY() <= lat && lat <= bounds.getMinX()) {
			final double lng = point.getLongitude();
			if (bounds.getMaxY() <= lng && lng <= bounds.getMaxX()) {
				return true;
			}
		}
		return false;
	}
}
