package com.welrira.services.navigation;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.Bounds.BoundsBuilder;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.PointPair.GeodeticBounds;
import com.welrira.geo.GeoPoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Bounds of route segments, built from the route end backwards so each later entry contains all
 * earlier ones and the last covers the whole route.
 */
public final class SegmentIndex {
	
	private final List<Bounds> segments;
	
	SegmentIndex(CumulativeDistances distances, PackedLandmarks landmarks) {
		this(distances, landmarks, null);
	}
	
	/**
	 * @param geom bounds included in every segment, may be null
	 */
	public SegmentIndex(CumulativeDistances distances, PackedLandmarks landmarks, List<Bounds> geom) {
		final ArrayList segments = new ArrayList(); 
		
		// With no landmarks the list stays empty and findSegment fails on get(-1).
		int idx = landmarks.landmarks.length;
		if (idx > 0) {
			final BoundsBuilder bb = new GeodeticBounds();
			
			// The given bounds seed the builder, so they end up inside every segment.
			if (geom != null) {
				for (Iterator it = geom.iterator(); it.hasNext(); ) {
					bb.extend((Bounds)it.next());
				}
			}
			
			// walk back from the route end, closing a segment each time the growing threshold is passed
			double threshold = 5.5d / 10d;
			for (--idx; idx >= 0; --idx) {
				bb.extend(landmarks.landmarks[idx]);
				// Distances are measured to the route end, so this closes a segment each time the
				// walk passes the next threshold; each threshold is 1.1 times the last, e.g. 0.55,
				// 0.605, 0.6655.
				if (distances.distanceAt(idx) > threshold) {
					segments.add(bb.build());
					threshold *= 11d / 10d;
				}
			}
			// The final segment spans every landmark and any given bounds.
			segments.add(bb.build());
		}
		this.segments = Collections.unmodifiableList(segments);
	}
	
	/**
	 * @return the first segment containing the point, otherwise the last one
	 */
	public final Bounds findSegment(final GeoLocation pt) {
		if (pt != null) for (Iterator it = segments.iterator(); it.hasNext(); ) {
			final Bounds bb = (Bounds)it.next();
			if (GeoPoints.contains(bb, pt))
				return bb;
		}
		return segments.get(segments.size() - 1);
	}
}
