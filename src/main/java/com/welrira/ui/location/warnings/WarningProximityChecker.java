/*
 * Flags route overlays whose geometry passes close to the driver. checkWarnings runs only for a
 * route that reports isTypeOne. For each overlay of an enabled warning type, it finds the shortest
 * distance from the snapped position to the overlay's polyline. If that is under 0.05 and the
 * warning lies within the current heading, it hands the overlay to the manager.
 */
package com.welrira.ui.location.warnings;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.geo.HeadingSector;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.services.map.MapView;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.utils.GeoUtils;

public final class WarningProximityChecker {

	final WarningManager manager;

	public WarningProximityChecker(WarningManager manager) {
		this.manager = manager;
	}
	
	public final void checkWarnings(TrackedLocation location, MapView map) {
		RouteDefinition route = map.getRoute();
		if (route != null && route.isTypeOne()) {
			for (RouteAction overlay : map.getOverlays()) {

				Warning warning = overlay.getWarning();
				if (manager.isWarningTypeEnabled(warning.typeId)) {

					GeoLocation sample= location.sample.snapped;
					Iterable<GeoLocation> geometry = overlay.getGeometry();
					
					double lat = sample.getLatitude();
					double lon = sample.getLongitude();
					// Receives each projected point, longitude at index 0 and latitude at index 1.
					double temp[] = new double[2];
					double closest = Double.POSITIVE_INFINITY;
					GeoLocation node1 = null;
					// Each consecutive node pair forms a segment; a geometry with fewer than two
					// nodes leaves closest infinite and is never reported.
					for (GeoLocation node2 : geometry) {
						if (node1 != null) {
							GeoUtils.projectPointOnSegment(temp, lon, lat, node1.getLongitude(), node1.getLatitude(), node2.getLongitude(), node2.getLatitude());
							double rho = FPSphericalProjection.distanceApproximated(lat, lon, temp[1], temp[0]);
							closest = Math.min(closest, rho);
						}
						node1 = node2;
					}
					if (closest < 0.05 && HeadingSector.isWithinHeading(location.sample.snapped, location.sample.course, warning.location))
						manager.addWarning(overlay);
				}
			}
		}
	}

}
