/*
 * Packet of type 65542 that carries the location list, route token, warnings hash, planner route
 * and client log, plus optional extras. The public constructor forwards everything to a private
 * one, which fills the root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.DetectedActivities;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.TimestampProperties;

public final class RouteRequest extends Packet {

	public RouteRequest() {
		super(65542);
	}
	
	public RouteRequest(
			LocationList possibleDevices,
			RouteToken routeToken, 
			ContentHash warnings,
			TimestampProperties webPlannerRoute,
			Integer routePointIndex,
			Boolean mockLocations,
			Boolean last, 
			ContentHash previousRequest,
			String timezone,
			DetectedActivities[] activities, 
			String clientLog) {

		// The trailing (byte)0 only selects the private overload; its value is never read.
		this(possibleDevices, routeToken, warnings, webPlannerRoute, routePointIndex, mockLocations, last, previousRequest, timezone, activities, clientLog, (byte)0);
	}

	private RouteRequest(
			LocationList possibleDevices,
			RouteToken routeToken, 
			ContentHash warnings,
			TimestampProperties webPlannerRoute,
			Integer routePointIndex,
			Boolean mockLocations,
			Boolean last, 
			ContentHash previousRequest,
			String timezone, 
			DetectedActivities[] activities, 
			String clientLog, byte none) {

		this();
		final PropertyBag bag = this.getRootRecord(); 

		bag.putBag("user.loc", possibleDevices);
		bag.putBag("route.token", routeToken);
		bag.putBag("warnings.hash", warnings);
		bag.putBag("webplanner.route", webPlannerRoute);
		bag.putObject("client.log", clientLog);
		// always sent as an explicit null
		bag.putObject("client.log.events.json", (Object) null);
		// The index is unboxed only when present, so a null index leaves "wpt.idx" out.
		if (routePointIndex != null) {
			bag.putInt("wpt.idx", routePointIndex.intValue());
		}
		
		// Unlike the optional values after it, "mock.locations" is written even when it is null.
		this.getRootRecord().putObject("mock.locations", mockLocations);
		if (last != null) {
			bag.putObject("last", last);
		}
		// The previous request hash is stored under the "stats.hash" key.
		if (previousRequest != null) {
			bag.putBag("stats.hash", previousRequest);
		}
		if (timezone != null) {
			bag.putObject("tz", timezone); 
		}
		if (activities != null) {
			bag.putBags("detected.activities", activities);
		}
	}		
	
}
