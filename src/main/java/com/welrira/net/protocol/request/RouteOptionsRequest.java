/*
 * Packet of type 65572 that nests a route request under "route.dcl" and adds optional option
 * values.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteRequest;

public final class RouteOptionsRequest extends Packet {

	public RouteOptionsRequest() {
		super(65572);
	}

	public RouteOptionsRequest(RouteRequest routeRequest, boolean optimized, boolean throttled, int paymentId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBag("route.dcl", routeRequest); 
		// A false flag or a zero paymentId is written as null rather than false or 0. For example,
		// paymentId 3 becomes Integer 3, while 0 becomes null.
		bag.putObject("opt.pts", optimized ? Boolean.TRUE : null);
		bag.putObject("throttle", throttled ? Boolean.TRUE : null);
		bag.putObject("mode", paymentId != 0 ? Integer.valueOf(paymentId) : null);
   }
	
}
