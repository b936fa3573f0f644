package com.welrira.ui.navigator;

import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteDefinition;

/**
 * One cue of a route together with its position among the route's definition entries and its
 * length.
 */
public final class RouteSegment {
	final RouteDefinition route;

	private final int index;
	public final RouteCue segmentInfo;
	public final double length;

	public RouteSegment(RouteDefinition route, int index,
                        RouteCue segmentInfo, double length) {
        this.route = route;
        this.index = index;
        this.segmentInfo = segmentInfo;
        this.length = length;
    }

	@Override
	public final String toString() {
        DebugLog.isEnabled();
		return super.toString();
	}

	/**
	 * True only on the route's final segment (index counts segments) with a Waypoint cue, the
	 * destination; a final cue of another kind is not last.
	 */
	public final boolean isLastSegment() {
        return index == route.definition.getSegmentCount() - 1 && segmentInfo.data instanceof Waypoint;
	}
}
