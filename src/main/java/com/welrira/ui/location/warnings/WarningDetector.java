/*
 * Checks map warnings, delivered through the Visitor callbacks, against the tracked position and
 * queues a RouteAction with the WarningManager for each one the driver is inside and heading
 * toward. visit(Locatable) caches a HeadingSector per warning and tests whether the snapped
 * position lies within the sector's radius. When the sector has a segment, it also tests whether
 * the position lies inside the segment's angular wedge, and then applies a heading check. The
 * public location field must be set before any visit, since every enabled warning reads it;
 * landmarked and segmented items are ignored.
 */
package com.welrira.ui.location.warnings;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.ProtoLocatable;
import com.welrira.datamodel.maps.Segmented;
import com.welrira.datamodel.maps.Visitor;
import com.welrira.geo.HeadingSector;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.TrackedLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WarningDetector implements Visitor {

	/**
	 * Sector cache keyed by warning; as an insertion-ordered LinkedHashMap it drops the
	 * earliest-added entry once a 21st is put, so at most 20 sectors are kept and an evicted
	 * warning simply gets a new sector on its next visit.
	 */
	private final Map<Warning, HeadingSector> samples = new LinkedHashMap<Warning, HeadingSector>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Warning, HeadingSector> entry) {
			return size() > 20;
		}
	};

	private final WarningManager manager;

	public TrackedLocation location;

	public WarningDetector(WarningManager manager) {
		this.manager = manager;
	}

	@Override
    public final void visit(Locatable item) {
		// Only ProtoLocatable items can be visited here; any other Locatable fails the cast.
		Warning warning = ((ProtoLocatable) item).getProtoData();

		if (manager.isWarningTypeEnabled(warning.typeId)) {
			HeadingSector sample = this.samples.get(warning);
			if (sample == null) {
				sample = new HeadingSector(warning.range, warning.radius, warning.location);
				this.samples.put(warning, sample);
			}
			
			boolean intersect= false;
			GeoLocation currentPosition= this.location.sample.snapped;

			if (sample.scale > 0) {
				// Offsets in meters from the sector origin, east and north; longitude degrees are
				// scaled by the sector's own factor because their length depends on latitude.
				double dx = (currentPosition.getLongitude() - sample.origin.getLongitude()) * sample.metersPerLongitude;
				double dy = (currentPosition.getLatitude() - sample.origin.getLatitude()) * HeadingSector.metersPerLatitude;
				
				if (Math.hypot(dx, dy) <= sample.scale) {
		
					if (sample.segment == null)
						intersect = true;
					else {
						// A wedge wider than 180 degrees cannot be tested as lying between its two
						// edges, so for such angles the between-test below is inverted.
						boolean straight = 180 < sample.segment.angle && sample.segment.angle < 360;
		
						double growX = sample.leftX - sample.normalX;
						double growY = sample.leftY - sample.normalY;
		
						double blowX = sample.rightX - sample.normalX;
						double blowY = sample.rightY - sample.normalY;
		
						// Offsets are taken relative to the normal point, and direction records
						// which way the left edge turns toward the right edge.
						int direction = HeadingSector.crossSign(growX, growY, blowX, blowY);
		
						// the second pass checks the mirrored offset for segments usable in both directions
						for (int i= 0; i < 2; i++) {
							if (i == 0 || sample.segment.mirror) {
								// c is 1 then -1, so the second pass negates the position offset,
								// e.g. (30, -10) becomes (-30, 10), while the normal stays fixed.
								int c = 1 - 2 * i;
								double boomX = c * dx - sample.normalX;
								double boomY= c * dy - sample.normalY;
			
								boolean opposite = direction == HeadingSector.crossSign(growX, growY, boomX, boomY) && direction == HeadingSector.crossSign(boomX, boomY, blowX, blowY);
								if (straight != opposite) {
									intersect = true;
									break;
								}
							}
						}
					}
				}
			}

			if (intersect && HeadingSector.isWithinHeading(this.location.sample.snapped, this.location.sample.course, warning.location)) {
				
				// Each qualifying visit appends a new action; isAhead reads the detector's
				// location at call time, not the one used when the action was made.
				manager.addWarning(new RouteAction() {
	            	 
		        	@Override
		        	public boolean isAhead() {
		        		return Math.cos(FPSphericalProjection.getRotationAngle(location.sample.snapped, warning.location)) > 0;
		        	}

					@Override
					public Iterable<GeoLocation> getGeometry() {
						return null;
					}

					@Override
					public Warning getWarning() {
						return warning;
					}
		        	
				});
				
			}
		}
	}

	@Override
	public final void visit(LandmarkedItem item) {
	}

	@Override
	public final void visit(Segmented item) {
	}

}
