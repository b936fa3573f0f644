/*
 * Converts degree differences into metres with per-degree scales fixed at the origin's latitude,
 * then derives the edge and normal vectors once in the constructor. Equality and hashing use only
 * the three inputs, since every vector follows from them.
 */
package com.welrira.geo;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.WarningRange;

/**
 * Precalculated sector vectors of a warning range as seen from an origin point.
 */
public final class HeadingSector {
	public static final double metersPerLatitude = 1000 * Degrees.latitudeDegreeLength();
	/**
	 * Set from the origin's latitude; at the equator it is about 111319 m.
	 */
	public final double metersPerLongitude;

	public final float scale;
	public final WarningRange segment;
	public final FixedPointLocation origin;

	/**
	 * These stay zero when no segment is given.
	 */
	public double leftX;
	public double leftY;
	public double rightX;
	public double rightY;
	public double normalX;
	public double normalY;

	public HeadingSector(final WarningRange segment, final float scale, final FixedPointLocation origin) {
		this.scale = scale;
		this.segment = segment;
		this.origin = origin;
		this.metersPerLongitude = 1000 * Degrees.longitudeDegreeLength(origin.getLatitude());

		if (segment != null) {
			final GeoLocation lookAt = segment.lookAt;
			// Vector from the look-at point to the origin, with longitude as x and latitude as y,
			// both in metres.
			double dX = (origin.getLongitude() - lookAt.getLongitude()) * metersPerLongitude;
			double dY = (origin.getLatitude() - lookAt.getLatitude()) * metersPerLatitude;

			final double redirectionAngle = Math.atan2(dY, dX);
			// The segment angle is in degrees and spans the whole sector, so each edge sits half
			// of it either side of the centre line; e.g. centre 0 and angle 90° put the edges at
			// −45° and +45°, each of length scale.
			final double halfwayAngle = Math.toRadians(segment.angle / 2.0d);

			final double theta = redirectionAngle - halfwayAngle;
			leftX = scale * Math.cos(theta);
			leftY = scale * Math.sin(theta);

			final double beta = redirectionAngle + halfwayAngle;
			rightX = scale * Math.cos(beta);
			rightY = scale * Math.sin(beta);

			float ecc = segment.ecc;
			// Points back along the centre line, from the origin toward the look-at point, with
			// length ecc.
			normalX = -Math.cos(redirectionAngle) * ecc;
			normalY = -Math.sin(redirectionAngle) * ecc;
		}
	}

	public static int crossSign(final double ax, final double ay, final double bx, final double by) {
		// Double.compare maps the cross product to -1, 0 or 1 by sign; -0.0 counts as negative and
		// NaN as positive.
		return Integer.signum(Double.compare(ax * by - ay * bx, 0));
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + origin.hashCode();
		result = prime * result + Float.floatToIntBits(scale);
		result = prime * result + ((segment == null) ? 0 : segment.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final HeadingSector other = (HeadingSector) obj;
		if (!origin.equals(other.origin)) {
			return false;
		}

		// Comparing bits makes NaN equal to itself and separates 0.0 from -0.0, matching hashCode.
		if (Float.floatToIntBits(scale) != Float.floatToIntBits(other.scale)) {
			return false;
		}

		if (segment == null) {
			if (other.segment != null) {
				return false;
			}
		} else if (!segment.equals(other.segment)) {
			return false;
		}

		return true;
	}

	public static boolean isWithinHeading(final GeoLocation location, final float courseInRadians, final FixedPointLocation referencePoint) {
		// An unknown course accepts every location.
		if (Float.isNaN(courseInRadians)) {
			return true;
		} else {
			final double rotationAngle = FPSphericalProjection.getRotationAngle(location, referencePoint);
			// The sum equals the cosine of the difference between the two angles, so it passes
			// only under 60° apart; e.g. 45° gives 0.707 and passes, exactly 60° gives 0.5 and
			// fails.
			return (Math.cos(rotationAngle) * Math.cos(courseInRadians) + Math.sin(rotationAngle) * Math.sin(courseInRadians) > 0.5);
		}
	}
}
