/*
 * Derives the current and next waypoint from a route's points and notifies observers only when the
 * two indexes differ; clear resets both to null and notifies.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.utils.FixedArrayCollection;

public final class WaypointSwitchModel extends InfoModel {
    Waypoint currentWaypoint;
    Waypoint nextWaypoint;

    public final void setRoute(final RouteDefinition route) {
        final RouteRequest meta = route.meta;
        final Integer routeLocationIndex = meta.userLocationIndex;
        final FixedArrayCollection<Waypoint> waypoints = meta.routePoints;
        final int lastIndex = waypoints.items.length - 1;
        // The index defaults to 1 and is clamped to the last point. With three points and no user
        // index, current is 1 and next is 2. With index 2, both are 2, so nothing changes and
        // earlier values are kept. An empty list gives -1 for both, which also changes nothing.
        final int currentIndex = Math.min(routeLocationIndex == null ? 1 : routeLocationIndex, lastIndex);
        final int nextIndex = Math.min(currentIndex + 1, lastIndex);
        if (currentIndex != nextIndex) {
            this.currentWaypoint = waypoints.items[currentIndex];
            this.nextWaypoint = waypoints.items[nextIndex];
            this.notifyObservers();
        }
    }

    public final void clear() {
        this.currentWaypoint = null;
        this.nextWaypoint = null;
        this.notifyObservers();
    }

}
