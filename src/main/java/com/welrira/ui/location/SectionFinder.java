/*
 * Finds the route sections that match a tracked location. It first reports to the route overlay
 * each route action whose warning has attributes and lies within a small radius of the snapped
 * position. It then asks every route path in the overlay to locate the position against that
 * route's snapshot, and gathers the hits in an ordered set.
 */
package com.welrira.ui.location;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.services.map.RouteOverlay;
import com.welrira.services.navigation.RoutePath;
import com.welrira.services.navigation.SectionEntrySnapshot;
import com.welrira.ui.actions.RouteAction;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SectionFinder {
	
	private final RouteOverlay routeOverlay;
	
	public SectionFinder(RouteOverlay routeOverlay) {
		this.routeOverlay = routeOverlay;
	}

	/**
	 * Sprawdza przynależność do trasy
	 */
	final Collection<SnappedSection> findSections(TrackedLocation data, Collection<RouteAction> allDirections) {
		// The set is ordered by SnappedSection.compareTo, newest timestamp first, and sections
		// equal in timestamp, passed and progress collapse into one.
		final SortedSet<SnappedSection> snappedSections = new TreeSet<SnappedSection>();		
		markNearbyPassages(data, allDirections);
		Iterator<RoutePath> iterator = routeOverlay.getItems().iterator();
		while (iterator.hasNext()) {
			RoutePath rp = iterator.next();
			long routeId = rp.route.id;
			SectionEntrySnapshot sectionEntrySnapshot = routeOverlay.getRouteById(routeId);
			// routes older than the gateway timeout are skipped
			if (sectionEntrySnapshot != null
					&& System.currentTimeMillis() - sectionEntrySnapshot.timestamp <= GatewayCache.timeoutMillis) {
				SnappedSection control = rp.locate(data, sectionEntrySnapshot);
				if (control != null) {
					snappedSections.add(control);
				}
			}
		}
		return snappedSections;	
	}

	private void markNearbyPassages(TrackedLocation data, final Collection<RouteAction> allDirections) {
		final double radius = 0.075; // ~= 75m
		for (final RouteAction routeDirectionRw : allDirections) {
			Warning routeDirection = routeDirectionRw.getWarning();
			if (routeDirection.scAttributes.isEmpty()) {
				continue;
			}
			double distance = FPSphericalProjection.distanceApproximated(routeDirection.location, data.sample.snapped);
			// Only warnings closer than the radius update the overlay, which receives the sample's
			// real time and the measured distance.
			if (distance < radius) {
				DebugLog.isEnabled();
				long timestamp = data.sample.info.realTime.getTime();
				this.routeOverlay.setPosition(routeDirectionRw, timestamp, distance);
			}
		}
	}


}
