/*
 * Holds a named route request together with the time it was sent. All three values are read from
 * and written to a bag under "name", "route.decl" and "sent.time".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.util.Date;

public final class WebplannerRouteDeclaration implements PropertyBagProvider {

	public final String name;

	public final Date sentTime;

	public final RouteRequest routeDeclaration;

	public WebplannerRouteDeclaration(PropertyBag bag) {
		this.name = bag.getString("name");
		this.routeDeclaration = new RouteRequest(bag.getBag("route.decl"));
		// The sent time is kept in the bag as epoch milliseconds and turned into a Date here.
		// toBag writes getTime() back, so the number survives a round trip.
		this.sentTime = new Date(bag.getLong("sent.time"));
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putObject("name", name);
		bag.putBag("route.decl", routeDeclaration);
		bag.putLong("sent.time", sentTime.getTime());

		return bag;
	}

	@Override
	public final String toString() {
		return "WebplannerRouteDeclaration [name=" + name + ", routeDeclaration=" + routeDeclaration + ", sentTime=" + sentTime + "]";
	}
}
