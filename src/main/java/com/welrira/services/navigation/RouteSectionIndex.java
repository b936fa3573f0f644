/*
 * Marks a stretch of a route that starts at startIndex and runs until the summed segment distance
 * reaches routeLength. It records the stretch's endIndex and bounding box. For each requested map
 * level, it precomputes with TileCover.coverPath the tile indices covering that stretch. These are
 * stored by level id and read back through indicesOf.
 */
package com.welrira.services.navigation;

import android.annotation.SuppressLint;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.datamodel.maps.compact.TileCover;
import com.welrira.services.map.MapLevel;
import com.welrira.utils.IntSortedSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RouteSectionIndex {
	
	public static interface Callback {
		
		void onChanged();
	}
	
	private final int startIndex;
	public final int endIndex;
	private final Bounds shape;
	
	public final Map<Byte, IntSortedSet> cacheByType;

	public RouteSectionIndex(PackedLandmarks pl, int startIndex, float routeLength, boolean traffic) {
		this(pl, startIndex, routeLength, MapLevel.levelsFor(traffic));
	}
	
	public RouteSectionIndex(PackedLandmarks pl, int startIndex, float routeLength, MapLevel overlayType) {
		this(pl, startIndex, routeLength, Arrays.asList(new MapLevel[] {overlayType}));
	}

	/**
	 * The suppression permits a HashMap keyed by boxed Byte where Android lint would suggest a
	 * sparse array.
	 */
	@SuppressLint ("UseSparseArrays")
	private RouteSectionIndex(PackedLandmarks pl, int startIndex, float routeLength, List<MapLevel> levels) {
		this.startIndex = startIndex;
		
		// startIndex must be a valid landmark index; the box starts as that single point.
		final GeoLocation firstPoint = pl.landmarks[startIndex];
		double 
			minLat = firstPoint.getLatitude(), maxLat = minLat,
			minLon = firstPoint.getLongitude(), maxLon = minLon;
		
		int idx = startIndex + 1, len;
		double 
			lastLat = minLat, 
			lastLon = minLon, 
			totalLen = 0d;

		// extend the section until it covers routeLength, collecting its bounding box
		for (len = pl.landmarks.length; idx < len; ++idx) {
			final GeoLocation lastPoint = pl.landmarks[idx];
			final double 
			 	pointLat = lastPoint.getLatitude(), 
			 	pointLon = lastPoint.getLongitude();
			
			minLat = Math.min(minLat, pointLat);
			maxLat = Math.max(maxLat, pointLat);
			minLon = Math.min(minLon, pointLon);
			maxLon = Math.max(maxLon, pointLon);
			
			totalLen += FPSphericalProjection.distanceApproximated(lastLat, lastLon, pointLat, pointLon);
			// The point that reaches routeLength is still added to the box, and idx moves past it
			// so endIndex is exclusive. Example: start 0, segments of 3 and a length of 5 give a
			// total of 6 at point 2, so endIndex is 3. If the length is never reached, endIndex is
			// the point count.
			if (totalLen >= routeLength) {
				++idx;
				break;
			}
			lastLat = pointLat;
			lastLon = pointLon;
		}
		this.endIndex = idx;
		
		this.shape = new PointPair(new FixedPointLocation(minLat, minLon), new FixedPointLocation(maxLat, maxLon));

		this.cacheByType = new HashMap<Byte, IntSortedSet>(); 
		
		for (Iterator it = levels.iterator(); it.hasNext();) {
			final MapLevel level = (MapLevel)it.next();
			cacheByType.put(level.id, TileCover.coverPath(pl, this.startIndex, endIndex, level.id, 0.2 * level.ratio));
		}
	}
	
	public final int[] indicesOf(byte type) {
		final IntSortedSet newArray = cacheByType.get(type);
		// An unknown type gives an empty array, not null.
		return newArray != null ? newArray.toArray() : new int[0]; 
	}
}
