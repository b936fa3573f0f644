/*
 * Builds message type 65591 with a destination under "destination" and a route token under
 * "route.token". Both are nested as bags.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;

/**
 * Asks for the car parks near the destination of a route.
 */
public final class ParkingRequest extends Packet {

	public ParkingRequest() {
		super(65591);
	}

	/**
	 * The route token may be null.
	 */
	public ParkingRequest(FavoriteLocation destination, RouteToken routeToken) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("destination", destination);
		bag.putBag("route.token", routeToken);
	}

}
