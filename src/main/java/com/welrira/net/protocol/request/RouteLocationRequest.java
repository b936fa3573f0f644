package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;

/**
 * Asks for the car parks near the destination of a route.
 */
public final class RouteLocationRequest extends Packet {

	public RouteLocationRequest() {
		super(65591);
	}

	/**
	 * The route token may be null.
	 */
	public RouteLocationRequest(FavoriteLocation destination, RouteToken routeToken) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("destination", destination);
		bag.putBag("route.token", routeToken);
	}

}
