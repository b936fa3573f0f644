/*
 * Builds message type 65619 from the user's location list, a route token and an optional route
 * point index. These are written under "user.loc", "route.token" and "wpt.idx".
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LocationList;

public final class LiveRoutesRequest extends Packet {

	public LiveRoutesRequest() {
		super(65619);
	}

	/**
	 * Route point index is written only when non-null.
	 */
	public LiveRoutesRequest(LocationList possibleDevices, RouteToken routeToken, Integer routePointIndex) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("user.loc", possibleDevices);
		bag.putBag("route.token", routeToken);
		if (routePointIndex != null) {
			// The index is unboxed only after the null check, so a null index cannot throw here.
			bag.putInt("wpt.idx", routePointIndex.intValue());
		}
	}
	
}
