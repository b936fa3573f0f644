/*
 * Location listener that keeps the latest valid locations in a LimitedList created with a limit of
 * 3, and returns them as a new LocationList.
 */
package com.welrira.services.location;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.utils.LimitedList;

import java.util.List;

final class RecentLocationBuffer implements LocationUpdateListener {
	private final List<LocationInfo> locations = new LimitedList<LocationInfo>(3);

	@Override
	public final synchronized void onLocationUpdate(boolean valid, LocationInfo location, float plausibilityThreshold) {
		// Updates that are invalid or null are dropped without changing the buffer.
		if (valid && location != null) {
			locations.add(location);
		}
	}

	@Override
	public final void onReset() {
	}

	public final synchronized LocationList getRecentLocations() {
		// Synchronized with onLocationUpdate, so the array copy sees a consistent list.
		return new LocationList(locations.toArray(new LocationInfo[locations.size()]));
	}
}
