/*
 * Mutable snap state that TrackedLocation inherits: the matched route and road segment, an index
 * where -1 means none, and a lookup of the road point at that index.
 */
package com.welrira.ui.location;

import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.net.protocol.objects.RoadData;

public class SnapContext {

	public com.welrira.services.navigation.RouteDefinition route;
	public RoadSegment map;
	public int index = -1;
	public String[] names;
	public boolean flagged;
	public double distance;
	
	public final boolean hasIndex() {
		return index != -1;
	}
	
	public final RoadData.RoadPoint getSection() {
		return route != null ? route.definition.roadData.pointAt(index) : null;
	}

}
