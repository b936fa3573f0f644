/*
 * Packet of type 65543 that nests an objects-package RouteRequest, not the packet class of the
 * same name, under "route.dcl".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteRequest;

public final class RouteDclRequest extends Packet {

	public RouteDclRequest() {
		super(65543);
	}

	public RouteDclRequest(RouteRequest routeDclRequest) {
		this();
		this.getRootRecord().putBag("route.dcl", routeDclRequest);
	}

}
