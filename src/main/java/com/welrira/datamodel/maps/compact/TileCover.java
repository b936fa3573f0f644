/*
 * Finds the tile ids at one level that cover a polyline of landmarks within a distance. coverPath
 * samples points at a fixed spacing along each segment, asks TileLayer.tileIdsCovering for the
 * tiles of a box around each sample and around the last point, then joins all ids into one array
 * for an IntSortedSet. PointBounds holds a sample and its half-extents in degrees, derived from
 * the distance and the sample's latitude.
 */
package com.welrira.datamodel.maps.compact;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.utils.IntSortedSet;

import java.util.ArrayList;
import java.util.List;

public final class TileCover {
	public static IntSortedSet coverPath(PackedLandmarks packed, int begin, int end, int level, double distance) {
		int size = end - begin;
		// One OR catches a negative value in any of the three through the sign bit, e.g. begin=5,
		// end=3 gives size -2 and throws; end may not pass the array's length.
		if ((begin | end | size) < 0 || packed.landmarks.length < end) {
			throw new IllegalArgumentException();
		}

		final IntSortedSet result;
		// An empty range gives an empty set; a single point skips the loop and covers only that
		// point.
		if (size == 0) {
			result = new IntSortedSet();
		} else {
			final List<int[]> ids = new ArrayList<>(size);
			int total = 0;

			// Example: a distance of 1000 gives a sample spacing of about 414.2.
			double step = (Math.sqrt(2.0) - 1.0) * distance;
			double stepLeft = 0.0;
			GeoLocation point = packed.landmarks[begin];
			double lat0 = point.getLatitude();
			double lon0 = point.getLongitude();
			for (int i = begin + 1; i < end; ++i) {
				point = packed.landmarks[i];
				double lat1 = point.getLatitude();
				double lon1 = point.getLongitude();
				double dLat = lat1 - lat0;
				double dLon = lon1 - lon0;
				double segment = FPSphericalProjection.distanceApproximated(lat0, lon0, lat1, lon1);
				// stepLeft is how far into the current segment the next sample lies; with a step
				// of 414 and a 1000-long segment, samples fall at 0, 414 and 828, and 242 carries
				// into the next segment.
				while (stepLeft < segment) {
					// Interpolates linearly in degrees; a zero-length segment never enters the
					// loop, so there is no division by zero.
					double fraction = stepLeft / segment;
					double x = lat0 + fraction * dLat;
					double y = lon0 + fraction * dLon;
					int[] currentIds = TileLayer.tileIdsCovering(new PointBounds(x, y, distance), level);
					total += currentIds.length;
					ids.add(currentIds);

					stepLeft += step;
				}

				lat0 = lat1;
				lon0 = lon1;
				// stepLeft is at least segment when the loop ends, so the carried value never goes
				// negative.
				stepLeft -= segment;
			}

			// The final point is always covered, even when the last sample fell short of it.
			int[] currentIds = TileLayer.tileIdsCovering(new PointBounds(lat0, lon0, distance), level);
			ids.add(currentIds);
			total += currentIds.length;

			int[] allIds = new int[total];
			int offset = 0;
			for (int[] block : ids) {
				int length = block.length;
				System.arraycopy(block, 0, allIds, offset, length);
				offset += length;
			}

			result = new IntSortedSet(allIds);
		}

		return result;
	}

	static final class PointBounds implements com.welrira.datamodel.maps.Bounds {
		/**
		 * latS and lonS hold the centre point; latN and lonE hold the half-extents in degrees.
		 */
		private final double latS, lonS, latN, lonE;

		PointBounds(double lat, double lon, double distance) {
            latS = lat;
			lonS = lon;
			latN = distance / FPSphericalProjection.latitudeDegreeLength();
			// The longitude extent depends on latitude, so the box grows wider in degrees where a
			// degree of longitude is shorter.
			lonE = distance / FPSphericalProjection.longitudeDegreeLength(lat);
		}

		private PointBounds(PointBounds rhs) {
			latS = rhs.latS;
			lonS = rhs.lonS;
			latN = rhs.latN;
			lonE = rhs.lonE;
		}

		/**
		 * tileIdsCovering builds its corners as (getMinY, getMaxY) and (getMinX, getMaxX), so
		 * these getters give (lat−latN, lon−lonE) and (lat+latN, lon+lonE).
		 */
		@Override public final double getMinY() { return latS - latN; }
		@Override public final double getMinX() { return latS + latN; }
		@Override public final double getMaxY() { return lonS - lonE; }
		@Override public final com.welrira.datamodel.maps.Bounds copy() { return new PointBounds(this); }
		@Override public final double getMaxX() { return lonS + lonE; }
		@Override public final Object clone() { return copy(); }

	}
}
